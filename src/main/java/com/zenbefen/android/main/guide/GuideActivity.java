/*
 * Shows a first-run guide that pages full-screen pictures found as drawables guide_1, guide_2 and
 * so on in a ViewPager, with options read from the guide section of the configuration. guideType 2
 * scrolls a wide background image in step with the pages. guideType 3 crossfades a per-page
 * background guide_bg_N behind them. An optional text indicator marks the current page. The guide
 * is left by swiping right-to-left on the last page, by pressing back on first open, or at once
 * when no pictures exist; each way records the app version and starts the configured main
 * activity.
 */
package com.zenbefen.android.main.guide;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.anim.ABaseTransformer;
import com.zenbefen.android.main.anim.AccordionTransformer;
import com.zenbefen.android.main.anim.DefaultTransformer;
import com.zenbefen.android.main.anim.FadeTransformer;
import com.zenbefen.android.main.anim.ForegroundToBackgroundTransformer;
import com.zenbefen.android.main.anim.TabletTransformer;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎画面 Activity
 * 可滑动的引导页
 */
public class GuideActivity extends BaseActivity{
	
	private ViewPager viewpager;
	private LayoutInflater mInflater;
	private List<Integer> guidePics;
	private HorizontalScrollView scroll;
	private ImageView image_scroll, image_bg;
	private TextView cursor;
	/**
	 * Holds the background shown now in type 3, so the next crossfade starts from it.
	 */
	private Drawable lastDrawable;
	/**
	 * Index into the transformer list built in onCreate; 1 selects the fade transformer.
	 */
	private int foregroundPicsAnim;//前景图片切换动画

	//导航页面类型  1 普通导航页面   2 滑动导航页面  3 全屏背景导航页面
	private int guideType;
	//导航背景图片集合
	private List<Integer> guideBgPics;
	
	//导航页面标记内容
	private String guideIndexContent;
	private String guideIndexNorColor;
	private String guideIndexCurColor;
	//页数
	private int pageCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		//首先读取配置文件的部分设置
		mInflater = getLayoutInflater();
		guidePics = new ArrayList<Integer>();
	
		guideType = ConvertUtils.toInt(ConfigureUtils.parseValue("guide", "guideType"),1);
		foregroundPicsAnim = ConvertUtils.toInt(ConfigureUtils.parseValue("guide", "foregroundPicsAnim"), 1);
		
		//页面标记内容设置
		guideIndexContent = ConfigureUtils.parseValue("guide", "guideIndexContent");
		guideIndexNorColor = ConfigureUtils.parseValue("guide", "guideIndexNorColor");
		if(!Util.isEmpty(guideIndexContent)){
			guideIndexCurColor = ConfigureUtils.parseValue("guide", "guideIndexCurColor");
		}
		
		if(guideType == 3){
			guideBgPics =new ArrayList<Integer>();
		}
		
		//循环判断各异引导图片
		for (int i = 1; true; i++) {
			// A result of 0 ends the scan, so pictures must be numbered without gaps: guide_1,
			// guide_2 and guide_4 give two pages.
			int drawid = MainApplication.getInstance().getDrawable("guide_" + i);
			if(drawid==0){
				break;
			}
			guidePics.add(drawid);
			if(guideType == 3){
				// Background ids are added in the same loop, so index i of both lists refers to
				// the same page.
				guideBgPics.add(MainApplication.getInstance().getDrawable("guide_bg_" + i));
			}
		}
		pageCount = guidePics.size();
		//定义一组翻页动画
		final List<Class<? extends ABaseTransformer>> trs=new ArrayList<Class<? extends ABaseTransformer>>(){{
			add(DefaultTransformer.class);		//默认
			add(FadeTransformer.class);			//渐变
			add(ForegroundToBackgroundTransformer.class);
			add(AccordionTransformer.class);	//手风琴
			add(TabletTransformer.class);
		}};
		
		if (pageCount == 0) {
			// With no pictures, initView is skipped and the guide is left at once.
			go2Main();
		}else {
			initView();
			
			cursor.setTextColor(Util.parseColor(guideIndexNorColor));
			try {
				viewpager.setPageTransformer(true, trs.get(foregroundPicsAnim).newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(guideType == 2){
				image_scroll.setBackgroundResource(MainApplication.getInstance().getDrawable("guide_bg"));
				
				try {
					viewpager.setPageTransformer(true, trs.get(foregroundPicsAnim).newInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(!Util.isEmpty(guideIndexContent)){
				// The page listener is attached only afterwards, so the indicator for the first
				// page is drawn here.
				pageSelect(0);
			}
			if(guideType == 3){
				lastDrawable = getResources().getDrawable(guideBgPics.get(0));
				image_bg.setImageDrawable(lastDrawable);
			}
			
			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int posNext) {
					if(!Util.isEmpty(guideIndexContent)){
						pageSelect(posNext);
					}
					 
					if(3 == guideType){
						Drawable nextDrawable = getResources().getDrawable(guideBgPics.get(posNext));
						// Fades from the previous background to the new one over 700 ms, then
						// remembers the new one for the next swipe.
						TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{lastDrawable, nextDrawable});
						image_bg.setImageDrawable(transitionDrawable);
						transitionDrawable.startTransition(700);
						lastDrawable = nextDrawable;
					}
				}
				
				@Override
				public void onPageScrolled(int posNo, float arg1, int arg2) {
					if(guideType == 2){
						// Maps pager scroll onto background scroll. With Variable.WIDTH and pager
						// width 1080, four pages and a 2160-wide image: maxLength is 3240,
						// maxScrollLen is 1080 and rate is 1/3. Halfway from page 1 to page 2
						// (arg2 540), the offset is (1080+540)/3 = 540.
						float total = viewpager.getWidth() * guidePics.size();
						float scrollWidth = image_scroll.getWidth();
						float maxLength = total - Variable.WIDTH;
						float maxScrollLen = scrollWidth - Variable.WIDTH;
						float rate =  maxScrollLen / maxLength;
						int offset = (int) ((posNo * Variable.WIDTH + arg2)*rate);
						scroll.scrollTo(offset, scroll.getScrollY());
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}
	}
	
	private void pageSelect(int posNext){
		StringBuilder indexContanier = new StringBuilder();
		// NUM shows the position as a fraction, e.g. page index 1 of 4 gives
		// <big>2</big>/<small>4</small>. Any other content is repeated once per page, in
		// guideIndexCurColor for the current page and guideIndexNorColor for the rest.
		if("NUM".equals(guideIndexContent)){
			indexContanier.append("<big>" + (posNext + 1) + "</big>" + "/" + "<small>" + pageCount + "</small>");
		}else{
			for (int index=0; index < pageCount; index++) {
				indexContanier.append("<font color='" + ((posNext == index) ? guideIndexCurColor : guideIndexNorColor) + "'>")
						.append(guideIndexContent).append(" ").append("</font>");
			}
		}
		
		cursor.setText(Html.fromHtml(indexContanier.toString()));
	}
	
	private void initView() {
		mCanR2L = false;
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new GuideViewPagerAdapter());
		
		scroll = (HorizontalScrollView) findViewById(R.id.scroll);
		image_scroll = (ImageView) findViewById(R.id.image_scroll);
		image_bg = (ImageView) findViewById(R.id.image_bg);
		cursor = (TextView) findViewById(R.id.cursor);
	}
	
	@Override
	public void left2Right() {
		
	}
	
	@Override
	public void right2Left() {
		// A right-to-left swipe leaves the guide only when the last page is showing.
		if (viewpager.getCurrentItem() == guidePics.size() - 1) {
			go2Main();
		}
	}
	
	private void go2Main() {
		try {
			// The version name is saved before starting the main activity, and finish removes the
			// guide from the back stack.
			mSharedPreferenceService.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
			Intent intent = new Intent(GuideActivity.this, ConfigureUtils.getMainActivity());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void goBack() {
		//如果是第一次打开APP状态 ，点击返回键进入首页面
		if(Variable.IS_FIRST_OPEN){
			// The flag is reset so this branch runs once; super.goBack still runs after the main
			// activity is started.
			Variable.IS_FIRST_OPEN = false;
			go2Main();
		}
		super.goBack();
	}
	
	private class GuideViewPagerAdapter extends PagerAdapter {
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}
		
		@Override
		public int getCount() {
			return guidePics.size();
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is inflated afresh and added at index 0; a bitmap that fails to load
			// leaves the image empty while the page is still shown.
			View view = mInflater.inflate(R.layout.guide_img, null);
			ImageView img = (ImageView) view.findViewById(R.id.guide_pager_img);
			try {
				img.setImageBitmap(Util.getBackgroundResouceBitMap(mContext, guidePics.get(position)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ViewPager) container).addView(view, 0);
			return view;
		}
		
		@Override
		public boolean isViewFromObject(View collection, Object view) {
			return collection == view;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
			// change.
			return POSITION_NONE;
		}
	}
}
