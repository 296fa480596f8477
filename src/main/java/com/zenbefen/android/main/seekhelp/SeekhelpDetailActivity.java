/*
 * Shows one help-request post: its author, text, optional video, audio and up to three pictures, a
 * row of liker avatars and a paged comment list, with a bottom bar for liking, commenting and
 * sharing. onCreate builds the list with the post as its header, then either renders the bean
 * passed in the intent or fetches the post by cid through loadDetail. setData fills the header,
 * starts the liker load and triggers the first comment page, which arrives through onLoadMore. zan
 * changes the like state on the shared bean before its request completes and reverses it if the
 * request fails; setZans redraws both like displays from that bean. On finish the possibly changed
 * bean is handed back with result code FROM_DETAIL.
 */
package com.zenbefen.android.main.seekhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.SeekHelpBean;
import com.zenbefen.android.main.bean.SeekhelpCommentBean;
import com.zenbefen.android.main.bean.SeekhelpJoinBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.VideoPlayerActivity;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.setting.LoginActivity;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.HorizontalListView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the DataLoadListener of its own comment list, so every refresh or next-page request from
 * the list comes back into onLoadMore.
 */
public class SeekhelpDetailActivity extends BaseSimpleActivity implements DataLoadListener {
	private ListViewLayout listView;
	private View headerView, footer;
	private ImageView iv_avatar, iv_pic, iv_pic1, iv_pic2, iv_pic3, iv_zan, iv_play;
	private TextView tv_name, tv_time, tv_content, tv_zan;
	private AudioPlayerView audio_layout;
	private View video_layout;
	/**
	 * Picture URLs of the post in server order, filled in setData only when the post has pictures;
	 * the whole array goes to the image viewer so a tapped thumbnail opens at its own index.
	 */
	private String[] pics;
	/**
	 * The post on screen; zan and onActivityResult mutate it in place and finish returns it to the
	 * caller.
	 */
	private SeekHelpBean bean;

	private AnimateFirstDisplayListener anifd = new AnimateFirstDisplayListener();

	/**
	 * Result code set in finish so the caller can recognise a return from this screen and read the
	 * updated bean.
	 */
	public static final int FROM_DETAIL = 2048;
	private TextView tv_toplevel;
	/**
	 * Text colour of the like count when the current user has liked the post; unzanColor is used
	 * otherwise.
	 */
	int zanColor = Color.parseColor("#BE0202");
	int unzanColor = Color.parseColor("#5C5C5C");
	private View zan_layout;
	private HorizontalListView zan_layout_list_zan;
	private ImageView zan_layout_iv_zan;
	private TextView zan_layout_tv_zan;
	/**
	 * Adapter for the horizontal liker row, replaced by a new instance on each loadZans call.
	 */
	private DataListAdapter jointAdapter;
	/**
	 * Post id from the intent, used only to fetch the post when no bean was passed.
	 */
	private String cid;
	/**
	 * Navigation colour, replaced by the module's own colour when a mid with one is given; it must
	 * be set before initHeader, which paints tv_toplevel with it.
	 */
	private int acBg;
	/**
	 * Base comment-list endpoint set once in onCreate; onLoadMore appends cid, token, count and
	 * offset to a copy on each request, so this value stays free of parameters.
	 */
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bean = (SeekHelpBean) getIntent().getSerializableExtra("bean");
		cid = getIntent().getStringExtra("cid");
		// A post can be shown from either a full bean or a cid; with neither there is nothing to
		// load, so the screen closes at once.
		if (bean == null && TextUtils.isEmpty(cid)) {
			finish();
			return;
		}
		listView = new ListViewLayout(mActivity, null, Util.toDip(45), Util.toDip(50), ConfigureUtils.navBarBackground);
		listView.setListLoadCall(this);
		listView.setBackgroundColor(Color.WHITE);
		headerView = LayoutInflater.from(mContext).inflate(R.layout.seekhelp_detail_header, null);
		listView.setHeaderView(headerView);
		// TDataAdapter never reports itself empty, so the list is not treated as empty while the
		// post has no comments.
		listView.setAdapter(new TDataAdapter(new DataListAdapter.ItemViewCallBack() {

			@Override
			public ItemView getItemView() {
				return new CommentItem(mActivity);
			}
		}));

		listView.setEmptyImage(R.drawable.favor_nodata_2x);

		// Paging starts off and is turned on in onLoadMore only after a page comes back full.
		listView.getListView().setPullLoadEnable(false);

		setContentView(listView, false);
		String mid = getIntent().getStringExtra("mid");
		acBg = ConfigureUtils.navBarBackground;

		// A module id with a configured navigation colour overrides the app-wide colour; an
		// unknown module or an empty colour keeps the default.
		if (!TextUtils.isEmpty(mid)) {
			ModuleData md = ConfigureUtils.getModuleData(mid);
			if (md != null && !TextUtils.isEmpty(md.getNavBarBackground())) {
				acBg = Util.parseColor(md.getNavBarBackground());
			}
		}
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);

		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("帖子详情");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		url = ConfigureUtils.getApiWithAppId("seekhelp", "listCommnets_url");

		// The footer is added to the activity layout rather than the list, anchored to the bottom,
		// so it stays in place while the comments scroll.
		footer = LayoutInflater.from(mContext).inflate(R.layout.seekhelp_detail_footer, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		footer.setLayoutParams(params);
		layout.addView(footer);
		listView.setBackgroundColor(ConfigureUtils.globalBackground);
		// Both init methods must run before setData, because setData writes to the views they look
		// up.
		initHeader();
		initFooter();
		// A passed bean is drawn at once without a network call; otherwise the post is fetched by
		// cid.
		if (bean != null) {
			setData();
		} else {
			loadDetail();
		}
	}

	/**
	 * Builds the detail URL from the endpoint, cid and token. A stored copy under that exact URL
	 * is used instead of the network, and then no request is made at all; an empty stored list
	 * leaves the header blank.
	 */
	private void loadDetail() {
		String api = ConfigureUtils.getApiWithAppId("seekhelp", "helpDetail_url");
		String url = api + "&id=" + cid + "&access_token=" + UserContext.getToken();
		DBListBean cacheBean = Util.find(fdb, DBListBean.class, url);
		if (cacheBean != null) {
			ArrayList<SeekHelpBean> newItems = JsonUtil.getSeekhelpBean(cacheBean.getData());
			if (newItems.size() > 0) {
				bean = newItems.get(0);
				setData();
			}
		} else {
			// On success the raw response is stored under the request URL for the next visit, and
			// the first parsed post becomes the bean; an empty result only shows a toast.
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					if (!ValidateHelper.isValidData(mActivity, t)) {
						return;
					}
					ArrayList<SeekHelpBean> newItems = JsonUtil.getSeekhelpBean(t);
					if (newItems.size() == 0) {
						CustomToast.showToast(mContext, "未获取到数据");
					} else {
						Util.save(fdb, DBListBean.class, t, url);
						bean = newItems.get(0);
						setData();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					ValidateHelper.showFailureError(mActivity, strMsg);
				}

			});
		}
	}

	private void initFooter() {
		footer.findViewById(R.id.btn_zan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zan();
			}
		});
		// Commenting requires a token; without one the login screen opens. With one, the comment
		// editor is started for this post with request code 1, and its result is handled in
		// onActivityResult.
		footer.findViewById(R.id.btn_comments).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					String token = UserContext.getToken();
					if (TextUtils.isEmpty(token)) {
						startActivity(new Intent(mActivity, LoginActivity.class));
					} else {
						Intent intent = new Intent(mActivity, SeekhelpCreateCommentActivity.class);
						intent.putExtra("cid", bean.getId());
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		footer.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					// The post content is passed as both title and text, with the index picture's
					// URL or an empty string as the image.
					ImageData img = bean.getIndexPic();
					ShareUtils.share((Activity) mContext, bean.getContent(), bean.getContent(), "",
							img != null ? img.url : "", "");
				}
			}
		});
		iv_zan = (ImageView) footer.findViewById(R.id.iv_zan);
		tv_zan = (TextView) footer.findViewById(R.id.tv_zan);
	}

	private void initHeader() {
		iv_avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_time = (TextView) headerView.findViewById(R.id.tv_time);
		tv_content = (TextView) headerView.findViewById(R.id.tv_content);
		tv_toplevel = (TextView) headerView.findViewById(R.id.tv_toplevel);
		tv_toplevel.setTextColor(acBg);
		zan_layout = headerView.findViewById(R.id.zan_layout);
		zan_layout_list_zan = (HorizontalListView) headerView.findViewById(R.id.zan_layout_list_zan);
		zan_layout_iv_zan = (ImageView) headerView.findViewById(R.id.zan_layout_iv_zan);
		zan_layout_tv_zan = (TextView) headerView.findViewById(R.id.zan_layout_tv_zan);
		zan_layout_list_zan.setDividerWidth(Util.toDip(4));

		video_layout = headerView.findViewById(R.id.video_layout);
		iv_pic = (ImageView) headerView.findViewById(R.id.iv_pic);
		iv_play = (ImageView) headerView.findViewById(R.id.iv_play);
		audio_layout = (AudioPlayerView) headerView.findViewById(R.id.audio_layout);
		iv_pic1 = (ImageView) headerView.findViewById(R.id.iv_pic1);
		iv_pic2 = (ImageView) headerView.findViewById(R.id.iv_pic2);
		iv_pic3 = (ImageView) headerView.findViewById(R.id.iv_pic3);

		// Indexes 0 to 2 match the three thumbnails and the first three entries of pics.
		iv_pic1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toViewPhotos(0);
			}
		});
		iv_pic2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toViewPhotos(1);
			}
		});
		iv_pic3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toViewPhotos(2);
			}
		});
		// Opens the player with the bean's title and video URL; the layout is only made visible in
		// setData when a video URL exists.
		video_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
				intent.putExtra("title", bean.getTitle());
				intent.putExtra("url", bean.getVideo_url());
				startActivity(intent);
			}
		});
	}

	private void toViewPhotos(int position) {
		Intent intent = new Intent(mContext, ImageViewerActivity.class);
		intent.putExtra("urls", pics);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	public void setData() {
		// Media are as wide as the screen minus 40dp and 0.51 times that tall; with a 1080px
		// screen and toDip(40) giving 120, that is 960 by 489 (489.6 truncated).
		int imgWidth = Variable.WIDTH - Util.toDip(40);
		int imgHeight = (int) (imgWidth * 0.51);
		tv_name.setText(bean.getMember_name());
		tv_content.setText(bean.getContent());
		tv_time.setText(Util.getRefrshTime(bean.getPass_time()));
		ImageData id = bean.getMember_avatar();
		if (id != null) {
			loader.displayImage(Util.getImageUrlByWidthHeight(id.url, 50, 50), iv_avatar, anifd);
		} else {
			iv_avatar.setImageResource(R.drawable.default_logo_50);
		}
		// Every optional section is hidden first and then shown again only if the post has that
		// content, so a redraw never leaves views from earlier data visible.
		video_layout.setVisibility(View.GONE);
		audio_layout.setVisibility(View.GONE);
		iv_pic1.setVisibility(View.GONE);
		iv_pic2.setVisibility(View.GONE);
		iv_pic3.setVisibility(View.GONE);
		zan_layout.setVisibility(View.GONE);
		List<ImageData> imgUrls = bean.getPic();
		// Collects every picture URL for the viewer, even though at most three thumbnails are
		// drawn below.
		if (imgUrls != null && imgUrls.size() > 0) {
			int len = imgUrls.size();
			pics = new String[len];
			for (int i = 0; i < len; i++) {
				pics[i] = imgUrls.get(i).url;
			}
		}
		// setZans draws the like state from the bean, then loadZans fetches who liked it.
		setZans();
		loadZans();
		// One params object, sized as computed above, is shared by the video frame and each
		// visible thumbnail.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		params.topMargin = Util.toDip(10);
		// A video is shown only when its URL is non-empty and is_video is exactly "1".
		if (!TextUtils.isEmpty(bean.getVideo_url()) && "1".equals(bean.getIs_video())) {
			video_layout.setVisibility(View.VISIBLE);
			video_layout.setLayoutParams(params);
			id = bean.getVideo_pic();
			if (id != null) {
				loader.displayImage(Util.getImageUrlByWidthHeight(id.url, imgWidth, imgHeight),
						iv_pic, ImageOption.def_50, anifd);
			} else {
				iv_pic.setImageResource(R.drawable.default_logo_50);
			}
			iv_play.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(bean.getAudio_url())) {
			audio_layout.setVisibility(View.VISIBLE);
			audio_layout.setAudioFile(bean.getAudio_url());
		}
		// Pictures past the third have no thumbnail and can be reached only by swiping in the
		// viewer.
		List<ImageData> imgs = bean.getPic();
		if (imgs != null && imgs.size() > 0) {
			ImageData img = imgs.get(0);
			iv_pic1.setVisibility(View.VISIBLE);
			iv_pic1.setLayoutParams(params);
			loader.displayImage(Util.getImageUrlByWidthHeight(img.url, imgWidth, imgHeight), iv_pic1,
					ImageOption.def_50, anifd);
		}
		if (imgs != null && imgs.size() > 1) {
			ImageData img = imgs.get(1);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic2.setLayoutParams(params);
			loader.displayImage(Util.getImageUrlByWidthHeight(img.url, imgWidth, imgHeight), iv_pic2,
					ImageOption.def_50, anifd);
		}

		if (imgs != null && imgs.size() > 2) {
			ImageData img = imgs.get(2);
			iv_pic3.setVisibility(View.VISIBLE);
			iv_pic3.setLayoutParams(params);
			loader.displayImage(Util.getImageUrlByWidthHeight(img.url, imgWidth, imgHeight), iv_pic3,
					ImageOption.def_50, anifd);
		}
		// A count of zero or less shows the word for "like" instead of a number.
		int joint_num = ConvertUtils.toInt(bean.getJoint_num());
		tv_zan.setText(joint_num > 0 ? joint_num + "" : "赞");
		if ("1".equals(bean.getIs_joint())) {
			iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
			tv_zan.setTextColor(zanColor);
		} else {
			iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
			tv_zan.setTextColor(unzanColor);
		}

		// Marks the list as showing data and then starts the first comment load.
		listView.showData(true);
		listView.firstLoad();
	}

	/**
	 * Requires a token (otherwise opens login) and a network connection. The bean is toggled and
	 * redrawn before the request is sent. For example, a liked post with count 3 becomes unliked
	 * with 2 and calls the delete endpoint, while an unliked post with 3 becomes liked with 4 and
	 * calls the create endpoint. The count never goes below 0.
	 */
	protected void zan() {
		if (bean != null) {
			String token = UserContext.getToken();
			if (TextUtils.isEmpty(token)) {
				startActivity(new Intent(mActivity, LoginActivity.class));
			} else if (!Util.isConnected()) {
				CustomToast.showToast(mContext, "网络未连接, 请检查网络连接");
			} else {
				int joint_num = ConvertUtils.toInt(bean.getJoint_num());
				String url;
				if ("1".equals(bean.getIs_joint())) {
					url = ConfigureUtils.getApi("seekhelp", "deleteJoint_url", "");
					bean.setIs_joint("0");
					joint_num--;
					if (joint_num < 0) {
						joint_num = 0;
					}
				} else {
					url = ConfigureUtils.getApi("seekhelp", "createJoint_url", "");
					bean.setIs_joint("1");
					joint_num++;
				}
				bean.setJoint_num("" + joint_num);
				setZans();
				// The request carries the app id, app key, token and post id; a successful
				// response needs no handling because the screen already shows the new state.
				url += "&appid=" + Constants.APP_ID + "&appkey=" + Constants.APP_KEY + "&access_token="
						+ token + "&cid=" + bean.getId();
				fh.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t, String url) {
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						CustomToast.showToast(mContext, "操作失败,请检查网络连接情况");
						// revert the optimistic toggle
						int joint_num = ConvertUtils.toInt(bean.getJoint_num());
						if ("1".equals(bean.getIs_joint())) {
							bean.setIs_joint("0");
							joint_num--;
							if (joint_num < 0) {
								joint_num = 0;
							}
						} else {
							bean.setIs_joint("1");
							joint_num++;
						}
						bean.setJoint_num("" + joint_num);
						setZans();
					}
				});
			}
		}
	}

	/**
	 * Redraws both the footer like button and the header like bar from the bean alone. The header
	 * bar is hidden when the count is zero or less; otherwise its count, colour and icon match the
	 * footer.
	 */
	public void setZans() {
		int joint_num = ConvertUtils.toInt(bean.getJoint_num());
		tv_zan.setText(joint_num > 0 ? joint_num + "" : "赞");
		tv_zan.setTextColor("1".equals(bean.getIs_joint()) ? zanColor : unzanColor);
		iv_zan.setImageResource("1".equals(bean.getIs_joint()) ? R.drawable.dd_sh_zaned_2x
				: R.drawable.dd_sh_zan_2x);
		if (joint_num > 0) {
			zan_layout.setVisibility(View.VISIBLE);
			zan_layout_tv_zan.setText(joint_num > 0 ? joint_num + "" : "赞");
			zan_layout_tv_zan.setTextColor("1".equals(bean.getIs_joint()) ? zanColor : unzanColor);
			zan_layout_iv_zan
					.setImageResource("1".equals(bean.getIs_joint()) ? R.drawable.dd_sh_zaned_2x
							: R.drawable.dd_sh_zan_2x);
		} else {
			zan_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows any stored liker list at once and then always requests a fresh one. The fresh copy is
	 * stored under the same URL and replaces the adapter contents. The token is appended only when
	 * the user is logged in.
	 */
	private void loadZans() {
		jointAdapter = new DataListAdapter(new DataListAdapter.ItemViewCallBack() {

			@Override
			public ItemView getItemView() {
				return new ZanItem(mContext);
			}
		});
		zan_layout_list_zan.setAdapter(jointAdapter);
		String url = ConfigureUtils.getApi("seekhelp", "listJoint_url", "");
		url += "&appid=" + Constants.APP_ID + "&appkey=" + Constants.APP_KEY + "&cid=" + bean.getId();
		String token = UserContext.getToken();
		if (!TextUtils.isEmpty(token)) {
			url += "&access_token=" + token;
		}

		// From here on, this local named bean is the stored list entry and shadows the post field.
		DBListBean bean = Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			ArrayList<SeekhelpJoinBean> newItems = JsonUtil.getSeekHelpJoin(bean.getData());
			jointAdapter.clearData();
			jointAdapter.appendData(newItems);
		}
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				// Parsing or adapter errors in the response are swallowed, leaving the previous
				// liker row on screen.
				try {
					if (!ValidateHelper.isValidData(mActivity, t)) {
						return;
					}
					Util.save(fdb, DBListBean.class, t, url);
					ArrayList<SeekhelpJoinBean> newItems = JsonUtil.getSeekHelpJoin(t);
					// A non-empty liker list reveals the bar even if the post's count is zero; an
					// empty list never hides it here.
					if (newItems.size() > 0) {
						zan_layout.setVisibility(View.VISIBLE);
					}
					jointAdapter.clearData();
					jointAdapter.appendData(newItems);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}

	/**
	 * One liker avatar, drawn at 35dp square, with the image requested at 50 by 50 and a default
	 * logo when the liker has no avatar.
	 */
	private class ZanItem extends ItemView {
		public ImageView iv_avatar = new ImageView(mContext);

		public ZanItem(Context context) {
			super(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.toDip(35),
					Util.toDip(35));
			iv_avatar.setLayoutParams(params);
			holder = iv_avatar;
		}

		@Override
		public void setData(int position, Object data) {
			SeekhelpJoinBean bean = (SeekhelpJoinBean) data;
			ImageData id = bean.getAvatar();
			if (id != null) {
				String url = Util.getImageUrlByWidthHeight(id.url, 50, 50);
				loader.displayImage(url, iv_avatar, ImageOption.def_50, anifd);
			} else {
				iv_avatar.setImageResource(R.drawable.default_logo_50);
			}
		}
	}

	/**
	 * Requests one page of 20 comments for the post. A refresh starts at offset 0, and a next-page
	 * load starts at the number of items already in the adapter; with 40 loaded, the next request
	 * asks for offset 40.
	 */
	@Override
	public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
		String _url = url;
		_url += "&cid=" + bean.getId();
		String accessToken = UserContext.getToken();
		if (!TextUtils.isEmpty(accessToken)) {
			_url += "&access_token=" + accessToken;
		}
		DataListAdapter adapter = xListLayout.getAdapter();
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		_url += "&count=" + 20 + "&offset=" + offset;
		// Only a refresh into an empty list first shows the stored first page, with its save time,
		// while the network request runs.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = Util.find(fdb, DBListBean.class, _url);
			if (bean != null) {
				ArrayList<SeekhelpCommentBean> newItems = JsonUtil.getSeekHelpComments(bean.getData());
				adapter.clearData();
				adapter.appendData(newItems);
				xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
				xListLayout.setRefreshTime(bean.getSave_time());
				xListLayout.showData(false);
			}
		}
		// When the list reports isLocal, no request is sent and only the stored page, if any, is
		// shown.
		if (!xListLayout.isLocal()) {
			fh.get(_url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String url) {
					try {
						if (!ValidateHelper.isValidData(mActivity, t)) {
							return;
						}
						// Only the first page is stored, because later pages are keyed by their
						// own offsets and are not read back here.
						if (isRefresh) {
							Util.save(fdb, DBListBean.class, t, url);
						}
						ArrayList<SeekhelpCommentBean> newItems = JsonUtil.getSeekHelpComments(t);
						// A refresh always replaces the list, even with an empty result; a
						// next-page load with no items leaves the list as it is and shows a "no
						// more data" toast.
						if (isRefresh || newItems.size() > 0) {
							if (isRefresh) {
								adapter.clearData();
								xListLayout.updateRefreshTime();
							}
							adapter.appendData(newItems);
						} else {
							CustomToast.showToast(mContext, "没有更多数据");
						}
						// Paging stays on only when the page came back full; a short page means
						// the end of the comments.
						xListLayout.setPullLoadEnable(newItems.size() >= 20);
					} catch (Exception e) {
					} finally {
						xListLayout.showData(true);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					xListLayout.showData(true);
					ValidateHelper.showFailureError(mActivity, strMsg);
				}
			});
		}
	}

	/**
	 * One comment row, inflated from its layout, with avatar, name, relative time, content and a
	 * floor number.
	 */
	private class CommentItem extends ItemView {
		public ImageView iv_avatar;
		public TextView tv_name, tv_time, tv_level, tv_content;

		public CommentItem(Context context) {
			super(context);
			holder = LayoutInflater.from(context).inflate(R.layout.seekhelp_comment_item, null);
			iv_avatar = (ImageView) holder.findViewById(R.id.iv_avatar);
			tv_name = (TextView) holder.findViewById(R.id.tv_name);
			tv_time = (TextView) holder.findViewById(R.id.tv_time);
			tv_level = (TextView) holder.findViewById(R.id.tv_level);
			tv_content = (TextView) holder.findViewById(R.id.tv_content);
		}

		@Override
		public void setData(int position, Object data) {
			SeekhelpCommentBean bean = (SeekhelpCommentBean) data;
			ImageData id = bean.getAvatar();
			if (id != null) {
				loader.displayImage(Util.getImageUrlByWidthHeight(id.url, 50, 50), iv_avatar, anifd);
			} else {
				iv_avatar.setImageResource(R.drawable.default_logo_50);
			}
			tv_name.setText(bean.getMember_name());
			tv_content.setText(bean.getContent());
			tv_time.setText(Util.getRefrshTime(bean.getPass_time()));
			// The floor label is the 1-based position, so the first comment reads "1楼".
			tv_level.setText((position + 1) + "楼");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 400 from the comment editor reloads the comments and raises the bean's
		// comment count by one, so the caller receives the new total in finish.
		if (resultCode == 400) {
			listView.onRefresh();
			int comNum = ConvertUtils.toInt(bean.getComment_num());
			comNum++;
			bean.setComment_num("" + comNum);
		}
	}

	/**
	 * List adapter whose isEmpty always returns false, whatever its item count.
	 */
	public class TDataAdapter extends DataListAdapter {
		public TDataAdapter(DataListAdapter.ItemViewCallBack itemViewCallBack) {
			super(itemViewCallBack);
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
	}

	@Override
	protected void left2Right() {

	}

	@Override
	protected void right2Left() {

	}

	/**
	 * Always returns the current bean with FROM_DETAIL. This includes the early close in onCreate,
	 * where the bean is null.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("bean", bean);
		setResult(FROM_DETAIL, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The audio view is released only if initHeader found it; after the early close in
		// onCreate the field is still null.
		super.onDestroy();
		if (audio_layout != null) {
			audio_layout.destory();
		}
	}
}
