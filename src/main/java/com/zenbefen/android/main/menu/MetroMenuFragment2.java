/*
 * Builds a metro-style menu screen with a slide banner on top and a paged grid of subscribed
 * modules below, six tiles per page, with a dot indicator. onCreateView inflates the layout once
 * and reuses it. init wires the views and starts the banner request, and setListener hooks up the
 * pager and the top-bar buttons. Each onResume reloads the background and avatar, then rebuilds
 * the module pages from ConfigureUtils.module_list and returns to the page saved in mPos. Tapping
 * a tile passes its ModuleData to MainMetroActivity2.gotoChild, and tapping a slide opens its
 * detail through ConfigureUtils.gotoDetail.
 */
package com.zenbefen.android.main.menu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.MainMetroActivity2;
import com.zenbefen.android.main.MetroItemView;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.setting.LoginActivity;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.setting.SubscriptionActivity;
import com.zenbefen.android.main.setting.UserCenterActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.views.SlideImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MetroMenuFragment2 extends BaseFragment{
	private View metroView;
	private ViewPager viewPager;
	/**
	 * Tiles per page; initPagerView looks up tiles tagged "0" up to PAGE_SIZE-1, so the page
	 * layout must hold a MetroItemView for each of those tags.
	 */
	private int PAGE_SIZE=6;
	private TextView pageIndex;
	private List<View> pagerViews;
	private ImageLoader loader = ImageLoader.getInstance();
	private List<ModuleData> allTags;
	private RelativeLayout pager_topic;
	private SlideImageView slideImageView;
	private View requestFail,progressBar;
	private ImageView bg_view;
	private RoundImageView headIcon;
	/**
	 * Page last selected; it survives the rebuild in each onResume and is reset to 0 when the
	 * rebuilt pager has fewer pages.
	 */
	private int mPos;
	/**
	 * Refreshed in every onResume; the head icon click uses it to choose between the login screen
	 * and the user center.
	 */
	UserInfo user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(metroView==null){
			metroView=inflater.inflate(R.layout.main_metro2, null);
			init();
			setListener();
		}
		// The view is kept across view recreation, so it is detached from any earlier parent
		// before being returned; adding a view that still has a parent throws.
		ViewGroup parent=(ViewGroup) metroView.getParent();
		if(parent!=null){
			parent.removeView(metroView);
		}
		return metroView;
	}
	@Override
	public void onResume() {
		super.onResume();
		bg_view.setImageDrawable(ConfigureUtils.getMetroBg());
		user=UserContext.getUser();
		if(user!=null){
			try {
				if(user.getAvatar()!=null){
					loader.displayImage(user.getAvatar().getUrl(), headIcon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			headIcon.setImageResource(R.drawable.metro_default_icon);
		}
		// Pages are rebuilt on each resume so that changes to module_list made while another
		// screen was on top appear here.
		adapterModuleData();
	}

	private void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mPos=position;
				// One dot per page with the selected one white; for example, position 1 of 3 pages
				// gives grey, white, grey. A single page shows no dots.
				if(pagerViews.size()<=1){
					pageIndex.setText("");
				}else{
					StringBuilder builder = new StringBuilder();
					for (int j = 0; j < pagerViews.size(); j++) {
						builder.append("<font color='"+(position == j ? "#FFFFFF" : "#cdcdcd")
								+ "'>●" + " </font>");
					}
					pageIndex.setText(Html.fromHtml(builder.toString()));
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The head icon is shown only when a user center is configured.
		metroView.findViewById(R.id.user_center_head_img).setVisibility(ConfigureUtils.isHasUserCenter()?View.VISIBLE:View.GONE);
		metroView.findViewById(R.id.user_center_head_img).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(user==null){
					getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
				}else{
					getActivity().startActivity(new Intent(getActivity(),UserCenterActivity.class));
				}
			}
		});
		metroView.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),SettingForTabActivity.class));
			}
		});
		metroView.findViewById(R.id.iv_collect).setVisibility(!ConfigureUtils.isCanFaver()?View.GONE:View.VISIBLE);
		metroView.findViewById(R.id.iv_collect).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),FavoriteActivity.class));
			}
		});
		metroView.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),SubscriptionActivity.class));
			}
		});
	}

	private void init() {
		bg_view=(ImageView) metroView.findViewById(R.id.bg_view);
		requestFail = metroView.findViewById(R.id.requestFail);
		progressBar = metroView.findViewById(R.id.progressBar);
		viewPager=(ViewPager) metroView.findViewById(R.id.pager_menu);
		headIcon=(RoundImageView) metroView.findViewById(R.id.user_center_head_img);
		pageIndex=(TextView) metroView.findViewById(R.id.tv_index);
		pager_topic=(RelativeLayout) metroView.findViewById(R.id.pager_topic);
		pagerViews=new ArrayList<View>();
		requestFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestFail.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				initTopic();
			}
		});
		initTopic();
	}
	/**
	 * Requests slide items across all configured columns; cid joins column ids with a trailing
	 * comma, so ids 5 and 8 give "5,8,", and an empty module list gives "".
	 */
	private void initTopic() {
		List<ModuleData> ms = ConfigureUtils.module_list;
		String cid = "";
		for (int i = 0; i < ms.size(); i++) {
			cid += ms.get(i).getColumn_id()+",";
		}
		String url = ConfigureUtils.getApi("publish", "getSlideInfo_url", "")
				+ "&count=" + ConfigureUtils.slidePicCount
				+ "&offset=0" + "&c_id=" + cid;
		fh.get(url, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t, String url) {
				try {
					// A parse or view error shows the retry view; the finally block hides the
					// spinner.
					final ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb, t);
					// A new SlideImageView, sized to full width and 40% of the screen height,
					// replaces whatever the banner held before.
					if(newItems.size()>0){
						slideImageView = new SlideImageView(getActivity(), null);
						slideImageView.setSize(Variable.WIDTH, (int) (Variable.HEIGHT * 0.4));
						slideImageView.setLayoutId(R.layout.main_metro2_topic);
						pager_topic.setVisibility(View.VISIBLE);
						pager_topic.removeAllViews();
						pager_topic.addView(slideImageView);
						slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {
							@Override
							public void imageSelected(int posCur, int posNext, View holder) {
								((TextView) holder.findViewById(R.id.index)).setText((posNext+1)+"/"+newItems.size());
								((TextView) holder.findViewById(R.id.title)).setText(newItems.get(posNext).getTitle());
								((TextView) holder.findViewById(R.id.brief)).setText(newItems.get(posNext).getBrief());
							}
						});
						slideImageView.setImages(newItems.size(), new SlideImageView.LoadImageCallback() {
							@Override
							public void loadImage(final int pos, ImageView imageView) {
								if (newItems.get(pos).getImg() != null) {
									String url = Util.getImageUrlByWidthHeight(
											newItems.get(pos).getImg().url,
											Variable.WIDTH,(int) (Variable.HEIGHT * 0.4));
									loader.displayImage(url, imageView);
								}
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NewsBean bean = newItems.get(pos);
										// Vote items open by their content_fromid; every other
										// item opens by its own id.
										String s = "vote".equals(bean.getModule_id()) ? bean.getContent_fromid() : bean.getId();
										ConfigureUtils.gotoDetail(mContext,s, bean.getTitle(),
												bean.getModule_id(), bean.getOutlink());
									}
								});
							}
						});
					}else{
						// INVISIBLE keeps the banner's space in the layout, unlike GONE.
						pager_topic.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					requestFail.setVisibility(View.VISIBLE);
					return;
				}finally{
					progressBar.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(getActivity(), strMsg);
				requestFail.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		});
	
	}
	/**
	 * Page count is a ceiling division; 13 subscribed modules give 13/6 = 2 plus 1 for the
	 * remainder, so 3 pages holding items 0-5, 6-11 and 12. With zero modules there are no pages,
	 * and setCurrentItem is skipped.
	 */
	private void adapterModuleData() {
		allTags=new ArrayList<ModuleData>();
		List<ModuleData> ms = ConfigureUtils.module_list;
		for(int i = 0; i < ms.size(); i++){
			if(ms.get(i).isIs_sub()){
				allTags.add(ms.get(i));
			}
		}
		pagerViews.clear();
		int pageCount=allTags.size()/PAGE_SIZE+(allTags.size()%PAGE_SIZE==0?0:1);
		// 10 dp of padding, converted to pixels with the screen density.
		int p=(int) (10*Variable.DESITY);
		for(int i=0;i<pageCount;i++){
			View pagerView=getActivity().getLayoutInflater().inflate(R.layout.main_metro_item2, null);
			pagerView.setPadding(p, p, p, p);
			// The last page ends at the list size instead of a full PAGE_SIZE.
			int endSize=(i+1)*PAGE_SIZE;
			if(endSize>allTags.size()){
				endSize=allTags.size();
			}
			List<ModuleData> tTags = allTags.subList(PAGE_SIZE*i,endSize);
			initPagerView(pagerView,tTags);
			pagerViews.add(pagerView);
		}
		// A new adapter is set each time so the pager drops views from the previous build.
		viewPager.setAdapter(new DataAdapter());
		if(mPos>=pageCount){
			mPos=0;
		}
		StringBuilder builder = new StringBuilder();
		if(pagerViews.size() > 1){
			for (int j = 0; j < pagerViews.size(); j++) {
				builder.append("<font color='"+(mPos==j?"#FFFFFF" : "#cdcdcd")+ "'>●"+ " </font>");
			}
		}
		pageIndex.setText(Html.fromHtml(builder.toString()));
		if(pageCount>0){
			viewPager.setCurrentItem(mPos);
		}
	}
	/**
	 * Sizes every tile as a square from menuSize, then fills and shows only the tiles that have
	 * data; tiles past tTags.size() are left as the layout inflated them.
	 */
	private void initPagerView(View pagerView, List<ModuleData> tTags) {
		for(int i=0;i<PAGE_SIZE;i++){
			final MetroItemView v = (MetroItemView) pagerView.findViewWithTag(i+"");
			RelativeLayout.LayoutParams  lp=(RelativeLayout.LayoutParams) v.getLayoutParams();
			lp.width=Util.parseSize320(ConfigureUtils.menuSize);
			lp.height=lp.width;
			v.setLayoutParams(lp);
			if(i<tTags.size()){
				v.setData(tTags.get(i));
				ImageView iocn=v.getModualIcon();
				TextView txt=v.getModualName();
				v.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// Reads the ModuleData back from the tapped tile itself, not from the loop
						// variable.
						ModuleData bean = ((MetroItemView)v).getData();
						((MainMetroActivity2)getActivity()).gotoChild(bean);
					}
				});
				v.setVisibility(View.VISIBLE);
				v.getModualIcon().setImageDrawable(ConfigureUtils.getModuleIconSelector(tTags.get(i).getModule_id()));
				v.getModualName().setText(tTags.get(i).getName());
				LinearLayout.LayoutParams lp_iocn=(LinearLayout.LayoutParams) iocn.getLayoutParams();
				lp_iocn.width=Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_iocn.height=lp_iocn.width;
				iocn.setLayoutParams(lp_iocn);
				
				if(!ConfigureUtils.menuTextVisiable){
					txt.setVisibility(View.GONE);
				}else {
					// The pressed state is listed first because ColorStateList uses the first
					// matching state set.
					int[][] states = new int[][] {new int[] { android.R.attr.state_pressed },new int[] { -android.R.attr.state_pressed } };
					int[] color = new int[] { ConfigureUtils.menuTextPressColor,ConfigureUtils.menuTextNormalColor };
					ColorStateList colorStateList = new ColorStateList(states, color);
					txt.setTextColor(colorStateList);
					txt.setTextSize(ConfigureUtils.menuTextSize);
				}
			}
		}
	}
	/**
	 * Serves the prebuilt views in pagerViews directly, so each view is its own page key and
	 * isViewFromObject compares identity.
	 */
	private class DataAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pagerViews.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Guards against positions beyond the current list when a rebuild has shrunk
			// pagerViews.
			if(pagerViews.size()>position){
				container.removeView(pagerViews.get(position));
			}
			
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pagerViews.get(position));
			return pagerViews.get(position);
		}
		
		
	}
	@Override
	public void showToast(String msg) {
		CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
