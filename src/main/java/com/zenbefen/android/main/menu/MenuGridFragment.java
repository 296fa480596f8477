/*
 * Builds a home screen with a slideshow banner over a grid of module entries taken from
 * ConfigureUtils.module_list. onCreateView inflates the layout once and hands back the same tree
 * on later calls. init finds the views, sizes the banner and the grid, and starts the slide
 * request. initTopic sends the list of column ids through the inherited fh client; a result with
 * items fills pager_topic with a SlideImageView, while a failed request shows requestFail, and
 * tapping it retries. A grid tap passes the chosen module to MainGridActivity.gotoChild, and the
 * header's right button calls HomeEvent.rightClick.
 */
package com.zenbefen.android.main.menu;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainGridActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.SlideImageView;
import com.zenbefen.android.main.views.SlideImageView.ImageSelectedCallback;
import com.zenbefen.android.main.views.SlideImageView.LoadImageCallback;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 上导航-宫格-首页
 */
public class MenuGridFragment extends BaseSimpleFragment {

	/**
	 * Kept across onCreateView calls, so init, its listeners and the first slide request run once
	 * for each fragment instance.
	 */
	private View menuView;
	private GridView gridView;

	private SlideImageView slideImageView;
	private ImageView bg_view;

	private View layout_header;

	private TextView tv_title;

	private ImageView iv_right;
	private RelativeLayout pager_topic;

	private View requestFail;
	private View progressBar;

	private int slideHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (menuView == null) {
			menuView = inflater.inflate(R.layout.main_grid, null);

			init();
			setListener();
		}
		// The reused tree may still be attached to an earlier container, and Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		if (menuView != null) {
			ViewGroup parent = (ViewGroup) menuView.getParent();
			if (parent != null) {
				parent.removeView(menuView);
			}

		}
		return menuView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unlike the views set up in init, the background is applied again on every resume.
		bg_view.setBackgroundDrawable(ConfigureUtils.getMetroBg());
		adapterModuleData();
	}

	private void adapterModuleData() {
	}

	private void setListener() {
	}

	private void init() {
		requestFail = menuView.findViewById(R.id.requestFail);
		progressBar = menuView.findViewById(R.id.progressBar);

		layout_header = menuView.findViewById(R.id.layout_header);
		iv_right = (ImageView) menuView.findViewById(R.id.iv_right);
		tv_title = (TextView) menuView.findViewById(R.id.tv_title);
		bg_view = (ImageView) menuView.findViewById(R.id.bg_view);
		tv_title.setText(ConfigureUtils.app_name);
		// The right-hand icon reflects whether a user center is configured; the click below does
		// the same thing either way.
		if (ConfigureUtils.isHasUserCenter()) {
			iv_right.setBackgroundResource(R.drawable.navbar_icon_info_selector);
		} else {
			iv_right.setBackgroundResource(R.drawable.navbar_icon_settingselector);
		}
		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((HomeEvent) getActivity()).rightClick();
			}
		});

		pager_topic = (RelativeLayout) menuView.findViewById(R.id.pager_topic);
		requestFail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry path: the failure view gives way to the spinner, and the same request is
				// sent again.
				requestFail.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				initTopic();
			}
		});

		// The banner is 40% of the screen width, e.g. a WIDTH of 720 gives 288.
		slideHeight = (int) (Variable.WIDTH * 0.4);
		gridView = (GridView) menuView.findViewById(R.id.gridView);
		gridView.setNumColumns(ConfigureUtils.lineModuleNums);
		gridView.setAdapter(new DataAdapter());
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes module_list directly, the same list DataAdapter draws from,
				// so cells and clicks stay in step.
				ModuleData bean = ConfigureUtils.module_list.get(position);
				((MainGridActivity) getActivity()).gotoChild(bean);
			}
		});
		// The banner box is set to exactly slideHeight, the same height as the grid's top padding
		// below.
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) pager_topic.getLayoutParams();
		lps.height = slideHeight;
		pager_topic.setLayoutParams(lps);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gridView.getLayoutParams();

		// A partial last row counts as a row, e.g. 10 modules at 4 per row give 3 rows. A
		// lineModuleNums of zero would throw here and in the next line.
		int mCount = ConfigureUtils.module_list.size();

		int row = mCount / ConfigureUtils.lineModuleNums + (mCount % ConfigureUtils.lineModuleNums == 0 ? 0 : 1);

		// Cells count as squares of WIDTH / lineModuleNums; e.g. 720 wide, 4 per row and 3 rows
		// gives 180 * 3 + 288 = 828, and the top padding keeps the first row under the banner
		// area.
		lp.height = (Variable.WIDTH / ConfigureUtils.lineModuleNums) * row + slideHeight;
		gridView.setLayoutParams(lp);
		gridView.setPadding(0, slideHeight, 0, 0);
		initTopic();
	}

	/**
	 * Loads the slide items for every configured column and shows them in the banner; it is called
	 * from init and again from the retry click.
	 */
	protected void initTopic() {

		List<ModuleData> ms = ConfigureUtils.module_list;
		String cid = "";
		// Each id is followed by a comma, e.g. ids 3 and 7 give "3,7,"; an empty module list sends
		// an empty c_id.
		for (int i = 0; i < ms.size(); i++) {
			cid += ms.get(i).getColumn_id() + ",";
		}
		final String url = ConfigureUtils.getApi("publish", "getSlideInfo_url", "") + "&count=" + ConfigureUtils.slidePicCount + "&offset=0&c_id=" + cid;

		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					// The JSON is parsed with the inherited fdb; a parse error lands in the catch,
					// and the finally block still hides both status views.
					final ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb, t);

					if (newItems.size() > 0) {
						// A fresh SlideImageView is built on each success, and removeAllViews
						// drops any earlier one, so retries don't stack banners.
						slideImageView = new SlideImageView(getActivity(), null);
						slideImageView.setSize(Variable.WIDTH, slideHeight);
						slideImageView.setLayoutId(R.layout.main_metro2_topic);
						pager_topic.setVisibility(View.VISIBLE);
						pager_topic.removeAllViews();
						pager_topic.addView(slideImageView);

						slideImageView.setImageSelectedCallback(new ImageSelectedCallback() {
							@Override
							public void imageSelected(int posCur, int posNext, View holder) {
								((TextView) holder.findViewById(R.id.index)).setText((posNext + 1) + "/" + newItems.size());
								((TextView) holder.findViewById(R.id.title)).setText(newItems.get(posNext).getTitle());
								((TextView) holder.findViewById(R.id.brief)).setText(newItems.get(posNext).getBrief());
							}
						});
						slideImageView.setImages(newItems.size(), new LoadImageCallback() {
							@Override
							public void loadImage(final int pos, ImageView imageView) {
								// The image is loaded only when the item has one, but the click
								// listener is attached in both cases.
								if (newItems.get(pos).getImg() != null) {
									String url = Util.getImageUrlByWidthHeight(newItems.get(pos).getImg().url, Variable.WIDTH, slideHeight);
									loader.displayImage(url, imageView);
								}
								imageView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										NewsBean bean = newItems.get(pos);
										// For "vote" items the detail screen is opened with
										// content_fromid; every other module uses the item's own
										// id.
										String s =  "vote".equals(bean.getModule_id())?bean.getContent_fromid(): bean.getId();
										ConfigureUtils.gotoDetail(mContext, s, bean.getTitle(), bean.getModule_id(), bean.getOutlink());
									}
								});
							}
						});
					} else {
						// INVISIBLE keeps the banner's space, matching the grid padding that still
						// reserves it.
						pager_topic.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					return;
				} finally {
					// Runs after success, an empty result or a caught exception, so the spinner
					// never stays up once a response arrives.
					requestFail.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(getActivity(), strMsg);
				// The failure view stays visible until it is tapped, which triggers the retry set
				// up in init.
				requestFail.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * getItem and getItemId return placeholders; the click listener reads module_list itself
	 * instead.
	 */
	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ConfigureUtils.module_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView = null;
			// View-holder pattern: sizing, colours and text size are set only when a cell is first
			// inflated, and recycled cells just rebind name and icon.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_grid_item, null);
				itemView = new ItemView();
				itemView.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				LinearLayout.LayoutParams lp_iocn = (LayoutParams) itemView.iv_icon.getLayoutParams();
				lp_iocn.width = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_iocn.height = lp_iocn.width;
				itemView.iv_icon.setLayoutParams(lp_iocn);
				// ColorStateList picks the first matching state set, so pressed comes first and
				// the negated pressed state acts as the default.
				int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, // 按下
						new int[] { -android.R.attr.state_pressed }, // 默认
				};
				int[] color = new int[] { ConfigureUtils.menuTextPressColor, ConfigureUtils.menuTextNormalColor };
				ColorStateList colorStateList = new ColorStateList(states, color);
				itemView.tv_name.setTextColor(colorStateList);

				itemView.tv_name.setTextSize(ConfigureUtils.menuTextSize);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			ModuleData moduleData = ConfigureUtils.module_list.get(position);
			itemView.tv_name.setText(moduleData.getName());
			itemView.iv_icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(moduleData.getModule_id()));
			return convertView;
		}

	}

	/**
	 * Holder stored in the cell's tag so recycled cells skip findViewById.
	 */
	private class ItemView {
		public ImageView iv_icon;
		public TextView tv_name;
	}
}
