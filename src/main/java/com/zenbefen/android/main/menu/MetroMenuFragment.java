/*
 * Shows a Metro-style menu: pages of up to PAGE_SIZE module tiles in a ViewPager, plus header
 * buttons for login or user center, settings, favourites and subscription. onCreateView inflates
 * once and init caches the views; setListener wires the page counter and buttons. Each onResume
 * reloads the background and the avatar, then adapterModuleData rebuilds every page from the
 * modules flagged is_sub. initPagerView fills the tiles tagged "0" onward in each page layout.
 * mPos survives rebuilds, so the pager returns to the page last shown.
 */
package com.zenbefen.android.main.menu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.MainMetroActivity;
import com.zenbefen.android.main.MetroItemView;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.setting.LoginActivity;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.setting.SubscriptionActivity;
import com.zenbefen.android.main.setting.UserCenterActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 上导航栏目-Metro-风格
 */
public class MetroMenuFragment extends Fragment {

	private View metroView;
	private RoundImageView headIcon;
	private ViewPager viewPager;
	private ImageView bg_view;
	private TextView pageIndex;
	/** 显示的总页数 viewpager */
	private List<View> pagerViews;
	/**
	 * initPagerView looks up tiles tagged "0" through PAGE_SIZE - 1 in each main_metro_item page,
	 * so the layout must hold that many tiles.
	 */
	private int PAGE_SIZE = 8; // 菜单每版放的element个数
	private ImageLoader loader = ImageLoader.getInstance();

	private List<ModuleData> allTags;
	/**
	 * Spacing values in dp, turned into pixels through getDIP.
	 */
	private int LEFT_MIN_SPACE = 15;
	private int RIGHT_MIN_SPACE = 70;
	private int TB_MARGIN = 40;
	private int CELL_SPACE = 3;
	int right_width;
	int left_width;
	/**
	 * Refreshed in onResume; the head-image click reads it to pick the login screen or the user
	 * center.
	 */
	UserInfo user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (metroView == null) {
			metroView = inflater.inflate(R.layout.main_metro, null);

			init();
			setListener();
		}
		if (metroView != null) {
			ViewGroup parent = (ViewGroup) metroView.getParent();
			if (parent != null) {
				parent.removeView(metroView);
			}

		}
		return metroView;
	}

	@Override
	public void onResume() {
		super.onResume();
		bg_view.setImageDrawable(ConfigureUtils.getMetroBg());
		user = UserContext.getUser();
		if (user == null) {
			headIcon.setImageResource(R.drawable.metro_default_icon);
		} else {
			// A failure while loading the avatar is only printed, so onResume still goes on to
			// rebuild the pages.
			try {
				if (user.getAvatar() != null) {
					loader.displayImage(user.getAvatar().getUrl(), headIcon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapterModuleData();
	}

	/**
	 * Last page the user selected; adapterModuleData restores it, or resets it to 0 if the pages
	 * shrank.
	 */
	private int mPos;

	private void setListener() {
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPos = position;
				pageIndex.setText((position + 1) + "/" + pagerViews.size());
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The head image is shown only when a user center is configured; favourites follow the
		// same pattern below.
		metroView.findViewById(R.id.user_center_head_img).setVisibility(ConfigureUtils.isHasUserCenter()?View.VISIBLE:View.GONE);
		metroView.findViewById(R.id.user_center_head_img).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the user as read at the last onResume, not a fresh lookup.
				if (user == null) {
					getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					getActivity().startActivity(new Intent(getActivity(), UserCenterActivity.class));
				}
			}
		});
		metroView.findViewById(R.id.iv_setting).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), SettingForTabActivity.class));
			}
		});
		metroView.findViewById(R.id.iv_collect).setVisibility(ConfigureUtils.isCanFaver()?View.VISIBLE:View.GONE);
		metroView.findViewById(R.id.iv_collect).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), FavoriteActivity.class));
			}
		});
		metroView.findViewById(R.id.iv_add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), SubscriptionActivity.class));
			}
		});
	}

	/**
	 * Converts dp to pixels, dropping any fraction, e.g. 15 at density 2.0 gives 30 and at 1.5
	 * gives 22.
	 */
	private static int getDIP(int v) {
		return (int) (v * Variable.DESITY);
	}

	private void init() {
		bg_view = (ImageView) metroView.findViewById(R.id.bg_view);

		viewPager = (ViewPager) metroView.findViewById(R.id.viewpager);
		metroView.findViewById(com.alsavo.lib.R.id.right);
		pageIndex = (TextView) metroView.findViewById(R.id.pageIndex);
		headIcon = (RoundImageView) metroView.findViewById(R.id.user_center_head_img);

		pagerViews = new ArrayList<View>();

		int Cell_Size = Util.toDip(ConfigureUtils.menuSize);
		// E.g. WIDTH 720, a cell of 200 and density 2.0 give 720 - 400 - 30 = 290.
		right_width = Variable.WIDTH - Cell_Size * 2 - getDIP(LEFT_MIN_SPACE);
		left_width = getDIP(LEFT_MIN_SPACE + CELL_SPACE);

	}

	private void adapterModuleData() {

		// Rebuilt from scratch on every resume, so module changes show up; only modules flagged
		// is_sub are kept.
		allTags = new ArrayList<ModuleData>();

		List<ModuleData> ms = ConfigureUtils.module_list;

		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).isIs_sub()) {
				allTags.add(ms.get(i));
			}
		}

		// 重新初始化viewPager
		pagerViews.clear();

		// Rounds up, e.g. 10 tags give 2 pages (8 and 2), and no tags give 0 pages.
		int pageCount = allTags.size() / PAGE_SIZE + (allTags.size() % PAGE_SIZE == 0 ? 0 : 1);
		for (int i = 0; i < pageCount; i++) {
			View pagerView = getActivity().getLayoutInflater().inflate(R.layout.main_metro_item, null);

			// The last page is clipped to the list end, e.g. page 1 of 10 tags takes subList(8,
			// 10).
			int end = (i + 1) * PAGE_SIZE;
			if (end > allTags.size()) {
				end = allTags.size();
			}
			List<ModuleData> tTags = allTags.subList(PAGE_SIZE * i, end);
			initPagerView(pagerView, tTags);

			pagerViews.add(pagerView);
		}
		// A new adapter makes the pager drop the old pages, since getItemPosition never reports
		// them as changed.
		viewPager.setAdapter(new DataAdapter());
		if (mPos >= pageCount)
			mPos = 0;
		if (pageCount > 0)
			viewPager.setCurrentItem(mPos);
		// Set here too, as onPageSelected does not fire when the pager stays on page mPos.
		pageIndex.setText(pageCount > 0 ? (mPos + 1) + "/" + pageCount : "");

	}

	private void initPagerView(View pagerView, List<ModuleData> tTags) {
		for (int i = 0; i < PAGE_SIZE; i++) {
			// Tags are strings, so the index is turned into "0", "1" and so on.
			MetroItemView v = (MetroItemView) pagerView.findViewWithTag("" + i);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			lp.width = Util.parseSize320(ConfigureUtils.menuSize);
			lp.height = lp.width;
			v.setLayoutParams(lp);

			// Tiles past the end of tTags get only their size, leaving the visibility they have in
			// the inflated layout.
			if (i < tTags.size()) {
				v.setData(tTags.get(i));

				final ImageView iocn = v.getModualIcon();
				final TextView txt = v.getModualName();
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked tile hands back the ModuleData it was given through setData.
						ModuleData bean = ((MetroItemView) v).getData();
						((MainMetroActivity) getActivity()).gotoChild(bean);
					}
				});
				v.setVisibility(View.VISIBLE);
				v.getModualIcon().setImageDrawable(ConfigureUtils.getModuleIconSelector(tTags.get(i).getModule_id()));
				v.getModualName().setText(tTags.get(i).getName());
				LinearLayout.LayoutParams lp_iocn = (LayoutParams) iocn.getLayoutParams();
				lp_iocn.width = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_iocn.height = lp_iocn.width;
				iocn.setLayoutParams(lp_iocn);
				// With menu text turned off, the label is hidden and no colours or size are set on
				// it.
				if (!ConfigureUtils.menuTextVisiable) {
					txt.setVisibility(View.GONE);
				} else {
					int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, // 按下
							new int[] { -android.R.attr.state_pressed }, // 默认
					};
					int[] color = new int[] { ConfigureUtils.menuTextPressColor, ConfigureUtils.menuTextNormalColor };
					ColorStateList colorStateList = new ColorStateList(states, color);
					txt.setTextColor(colorStateList);
					txt.setTextSize(ConfigureUtils.menuTextSize);
				}
			}
		}
	}

	/**
	 * Serves the prebuilt pagerViews; instantiateItem returns the view itself as the key, which is
	 * why isViewFromObject compares by identity.
	 */
	private class DataAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Skips positions that pagerViews no longer holds, which can happen after
			// adapterModuleData has rebuilt a shorter list.
			if (pagerViews.size() > position) {
				View view = pagerViews.get(position);
				container.removeView(view);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// The default PagerAdapter answer is POSITION_UNCHANGED, so pages are never re-placed
			// in place; a rebuild swaps in a new adapter instead.
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pagerViews.get(position));
			return pagerViews.get(position);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
