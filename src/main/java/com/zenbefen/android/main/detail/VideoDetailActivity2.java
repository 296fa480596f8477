/*
 * Shows one video item's detail screen: a preview image, title, time, source and body text, plus
 * an embedded Vitamio player with its own control bars. On create it reads the item id from the
 * intent and shows any cached JSON stored under the detail URL. It then always requests the same
 * URL from the network, and each success is saved and rendered again through adapterData. Tapping
 * the preview initialises Vitamio if needed, then sets the video URI, and playback starts in the
 * prepared callback. A single Handler drives the one-second progress refresh and the auto-hide of
 * the control bars. Orientation changes switch between a 4:3 inline player and a landscape
 * full-screen layout.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.FavorBean;
import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.comment.CreateCommentActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.favor.FavoriteUtil;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;

public class VideoDetailActivity2 extends BaseSimpleActivity {

	/**
	 * Root view inflated in onCreate; the player views are looked up through it.
	 */
	private View mLayout;
	/**
	 * Playback position in milliseconds, saved in onStop and restored by a delayed seek in
	 * onRestart.
	 */
	private int position = 0;
	// 1. 隐藏加载进度
	private static final int HIDE_PROGRESS = 0;

	// 2. 更新进度
	private static final int PROGRESS_CHANGED = 1;

	// 3. 定时隐藏控制面板
	private static final int SHOW_PROGRESS = 2;

	/**
	 * While true, setProgress returns 0 without touching the seek bar, and the progress loop is
	 * not re-posted.
	 */
	private boolean mDragging;
	/**
	 * Total length in milliseconds, set once the player is prepared; until then it is 0 and
	 * setProgress skips the seek bar.
	 */
	private long mDuration;

	// 1. 大屏时的top bar
	private RelativeLayout live_detail_top_bar;

	// 2. 底部控制面板
	private RelativeLayout live_detail_bottom_bar;

	// 3. 底部控制面板上的播放暂停按钮
	private Button live_detail_pause_btn;
	// 5. 大屏切换按钮
	private Button live_detail_full_screen;

	// 6. 大屏幕的情况下才有的返回按钮
	private ImageView live_detail_video_back_btn;

	// 7. 当前时间/总共时间
	private TextView live_detail_cur_time;

	// 8. 拖动条
	private SeekBar live_detail_seek_bar;
	// 9. 视频控件
	private VideoView live_detail_video_view;

	private Animation anim_top_in, anim_top_out;
	private Animation anim_bottom_in, anim_bottom_out;

	// 定义菜单项
	private static final int MENU_COMMENT = 2;

	private ImageView content_vod_preview;
	private TextView content_title_tv, content_source_tv, content_time_tv,content_tv, tv_lodingtxt;
	private View scrollView;

	private ImageView iv_bar_favor;
	private TextView tv_comment_img, tv_bar_share;
	private DisplayImageOptions options;
	private View content_layout, vod_layout;

	private NewsDetailBean bean;

	/**
	 * True while the bottom control bar is shown; show() and hide() keep it in step with the bar,
	 * and the progress loop runs only while it is set.
	 */
	private boolean isShow = false;
	/**
	 * True in landscape; show() displays the top bar only in that case.
	 */
	private boolean isFull = false;

	private TextView comments;
	private View loading_layout;
	private View mRequestLayout;
	private View mFailLoadLayout;

	private RelativeLayout widget_bar_layout;

	/**
	 * Mirrors whether the favourites store holds this id under "vod"; favor() chooses add or
	 * remove from it.
	 */
	private boolean isFavor = false;

	/**
	 * Shared handler for the bottom widget bar; the comment button here opens the compose screen,
	 * while the action bar comment menu opens the list.
	 */
	private View.OnClickListener clicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_bar_favor:// 收藏
				favor();
				break;
			case R.id.tv_comment_img:// 评论
				if (bean != null) {
					// An iscomment value of "0" means comments are closed, so the user gets a
					// toast instead of the compose screen.
					if (TextUtils.equals("0", bean.getIscomment())) {
						CustomToast.showToast(mContext, "评论已关闭");
					} else {
						Intent it = new Intent(VideoDetailActivity2.this, CreateCommentActivity.class);
						it.putExtra("contentid", id);
						startActivity(it);
					}
				}
				break;
			case R.id.tv_bar_share:// 分享
				share();
				break;
			}
		}
	};

	boolean needResume = true;
	boolean isStart = false;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// HIDE_PROGRESS hides the loading overlay, PROGRESS_CHANGED refreshes time and seek
			// bar, and SHOW_PROGRESS is the delayed auto-hide posted by show(timeout).
			switch (msg.what) {
			case HIDE_PROGRESS:
				loading_layout.setVisibility(View.GONE);
				break;

			case PROGRESS_CHANGED:
				long pos = setProgress();
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					// Reschedules at the next whole second of playback, e.g. pos 45,300 ms gives a
					// delay of 700 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;

			case SHOW_PROGRESS:
				hide();
				break;
			}
			super.handleMessage(msg);
		}

	};

	String id = "", title = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// 加载播放视频
		mLayout = getLayoutInflater().inflate(R.layout.vod_detail_layout, null);
		setContentView(mLayout);
		options = ImageOption.def_50;
		String mid = getIntent().getStringExtra("mid");
		
		// The global nav bar colour is used unless the module given by "mid" sets its own
		// non-empty colour.
		int acBg = ConfigureUtils.navBarBackground;//默认颜色
		if (!TextUtils.isEmpty(mid)) {
			ModuleData md = ConfigureUtils.getModuleData(mid);
			if (md != null && !TextUtils.isEmpty(md.getNavBarBackground())) {
				acBg = Util.parseColor(md.getNavBarBackground());
			}
		}
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setBackgroundColor(acBg);
		actionBar.addCustomerMenu(MENU_COMMENT, getCommentView());
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		log("onCreate");
		getViews();
		setListeners();
		// Listeners read id only when clicked, so it can be set after setListeners but must be set
		// before the cached and network loads build their URL.
		id = getIntent().getStringExtra("id");
		getDataFromDB();
	}

	@Override
	protected void onResume() {
		// Re-reads the favourites store on each resume so the icon and isFavor match what is
		// stored.
		super.onResume();
		isFavor();
	}

	private void isFavor() {
		if (FavoriteUtil.isFavor(fdb, id, "vod")) {
			iv_bar_favor.setImageResource(R.drawable.dd_news_nav_favor_selected_2x);
			isFavor = true;
		} else {
			iv_bar_favor.setImageResource(R.drawable.dd_news_nav_favor_nor_2x);
			isFavor = false;
		}
	}

	@Override
	protected void left2Right() {
	}

	@Override
	protected void onRestart() {
		// The seek is delayed 2000 ms after restart, so it runs after the activity is back in
		// front, using the position saved in onStop.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				live_detail_video_view.seekTo(position);
			}
		}, 2000);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (live_detail_video_view != null)
			live_detail_video_view.stopPlayback();
		mHandler.removeMessages(PROGRESS_CHANGED);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Keeps the position so onRestart can seek back to it.
		position = (int) live_detail_video_view.getCurrentPosition();
	}

	public void getViews() {
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailLoadLayout = findViewById(R.id.loading_failure_layout);
		scrollView = findViewById(R.id.scrollView);
		vod_layout = findViewById(R.id.vod_layout);
		content_layout = mLayout.findViewById(R.id.content_layout);
		live_detail_video_view = (VideoView) mLayout.findViewById(R.id.live_detail_video_view);
		live_detail_top_bar = (RelativeLayout) mLayout.findViewById(R.id.live_detail_top_bar);
		live_detail_bottom_bar = (RelativeLayout) mLayout.findViewById(R.id.live_detail_bottom_bar);
		loading_layout = mLayout.findViewById(R.id.loading_layout);

		widget_bar_layout = (RelativeLayout) findViewById(R.id.widget_bar_layout);
		content_title_tv = (TextView) findViewById(R.id.content_title_tv);
		content_source_tv = (TextView) findViewById(R.id.content_source_tv);
		tv_lodingtxt = (TextView) findViewById(R.id.tv_lodingtxt);
		content_time_tv = (TextView) findViewById(R.id.content_time_tv);
		content_vod_preview = (ImageView) findViewById(R.id.content_vod_preview);
		content_tv = (TextView) findViewById(R.id.content_tv);
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
		anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);

		live_detail_video_back_btn = (ImageView) mLayout.findViewById(R.id.live_detail_video_back_btn);
		live_detail_full_screen = (Button) mLayout.findViewById(R.id.live_detail_full_screen);
		live_detail_pause_btn = (Button) mLayout.findViewById(R.id.live_detail_pause_btn);
		live_detail_cur_time = (TextView) mLayout.findViewById(R.id.live_detail_cur_time);
		live_detail_seek_bar = (SeekBar) mLayout.findViewById(R.id.live_detail_seek_bar);
		// The bar works in per-mille: 0 to 1000 maps to 0 to mDuration.
		live_detail_seek_bar.setMax(1000);

		// The player area is full screen width with a 4:3 height, e.g. 720 px wide gives 540 px
		// high.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				Variable.WIDTH, (int) (Variable.WIDTH * 0.75));
		content_layout.setLayoutParams(params);
		content_vod_preview.setImageResource(R.drawable.default_logo_50);
		tv_comment_img = (TextView) findViewById(R.id.tv_comment_img);
		tv_bar_share = (TextView) findViewById(R.id.tv_bar_share);
		iv_bar_favor = (ImageView) findViewById(R.id.iv_bar_favor);
		if (ConfigureUtils.isCanFaver()) {
			iv_bar_favor.setVisibility(View.VISIBLE); // 收藏
		} else {
			iv_bar_favor.setVisibility(View.GONE); // 收藏
		}
	}

	/**
	 * Builds the action bar comment counter, hidden until adapterData finds comments open.
	 */
	private View getCommentView() {
		comments = new TextView(mContext);
		comments.setTextSize(12);
		comments.setPadding(20, 20, 20, 20);
		comments.setSingleLine(true);
		comments.setTextColor(getTextColor());
		comments.setVisibility(View.GONE);
		return comments;
	}

	private ColorStateList getTextColor() {
		ColorStateList list = null;
		try {
			// The pressed state must come first: the empty state array matches every state, so
			// whatever follows it would never be chosen.
			int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} };
			int[] colors = new int[] { Color.rgb(0xc9, 0xc9, 0xc9), Color.WHITE };
			list = new ColorStateList(states, colors);
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Wires the preview tap, full-screen and back buttons, seek bar, pause button, player
	 * callbacks and the bottom widget bar.
	 */
	public void setListeners() {
		android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 播放的过程则跳转到播放界面 然后进行播放
				if (bean != null) {
					// Hides the preview and shows the video view with the loading overlay before
					// the URL is loaded.
					live_detail_video_view.setVisibility(View.VISIBLE);
					loading_layout.setVisibility(View.VISIBLE);
					vod_layout.setVisibility(View.GONE);
					loadVideoHandler(bean.getVideo_url());
				}

			}
		};
		content_vod_preview.setOnClickListener(clickListener);

		live_detail_full_screen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Requesting landscape triggers onConfigurationChanged, which applies the
				// full-screen layout.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		live_detail_video_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		live_detail_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// progress 0-1000
					long newposition = (mDuration * progress) / 1000;
					MLog.log("pos:%0", newposition);
					live_detail_video_view.seekTo((int) newposition);
					live_detail_cur_time.setText(generateTime(newposition) + "/" + generateTime(mDuration));
				}
			}
		});
		live_detail_pause_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPauseResume();
			}
		});

		// The larger the buffer size, the less likely playback will be interrupted.
		live_detail_video_view.setBufferSize(512 * 1024);

		live_detail_video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// setVideoURI only prepares the stream, so playback begins here.
				live_detail_video_view.start();
				mHandler.removeMessages(HIDE_PROGRESS);
				// Removing first leaves a single pending hide, so the overlay is hidden once.
				mHandler.sendEmptyMessage(HIDE_PROGRESS);
				// set duration
				mDuration = live_detail_video_view.getDuration();
				// The buffering listener is attached only after prepare, and it rewrites the
				// loading text only when the percentage changes.
				live_detail_video_view.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					private int mPercent = 0;

					public void onBufferingUpdate(MediaPlayer me, int percent) {
						if (mPercent != percent) {
							tv_lodingtxt.setText(percent + "%");
							mPercent = percent;
						}
					}
				});
			}
		});

		live_detail_video_view.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					// Pauses only if it was playing, and isStart records that the pause came from
					// buffering rather than the user.
					if (live_detail_video_view.isPlaying()) {
						live_detail_video_view.pause();
						isStart = true;
						loading_layout.setVisibility(View.VISIBLE);
					}
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					// isStart is cleared here, so a later BUFFERING_END after the user paused does
					// not call start().
					if (isStart) {
						isStart = false;
						live_detail_video_view.start();
						loading_layout.setVisibility(View.GONE);
					}
					break;
				}
				// Returning true marks every info event as handled.
				return true;
			}
		});

		content_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the player area toggles the control bars.
				if (isShow)
					hide();
				else
					show();
			}
		});

		live_detail_video_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets touches pass through to the player area's own click
				// handling.
				return false;
			}
		});
		
		iv_bar_favor.setOnClickListener(clicker);
		tv_comment_img.setOnClickListener(clicker);
		tv_bar_share.setOnClickListener(clicker);

	}

	private void share() {
		// Sharing needs a loaded bean with a title; otherwise nothing happens.
		if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
			return;
		}
		String[] imgUrls = bean.getMaterial();
		String content = bean.getTitle() + ConfigureUtils.getShareClientName();
		String img = null;
		// The first material URL, if any, becomes the share image; with none, img stays null.
		if (imgUrls != null && imgUrls.length > 0) {
			img = imgUrls[0];
		}
		ShareUtils.share(this, bean.getTitle(), content, bean.getContent_url(), img, "");
	}

	private void comment() {
		if (bean == null) {
			return;
		}
		// Same closed-comments rule as the widget bar, but this path opens the comment list with a
		// "cid" extra.
		if (TextUtils.equals("0", bean.getIscomment())) {
			CustomToast.showToast(mContext, "评论已关闭");
		} else {
			Intent it = new Intent(mContext, CommentListActivity.class);
			it.putExtra("cid", id);
			startActivity(it);
		}

	}

	private void favor() {
		// Removing needs no bean, so a stored favourite can be cleared even before the detail
		// loads.
		if (isFavor) {
			FavoriteUtil.removeFavor(fdb, id, "vod");
			iv_bar_favor.setImageResource(R.drawable.dd_news_nav_favor_nor_2x);
			isFavor = false;
			CustomToast.showToast(mActivity, R.string.remove_favor_success);
		} else {
			// Adding needs both title and index picture, since those are the stored fields.
			if (bean == null || TextUtils.isEmpty(bean.getTitle()) || TextUtils.isEmpty(bean.getIndexpic())) {
				CustomToast.showToast(mActivity, R.string.add_favor_fail);
				return;
			}
			FavorBean favorBean = new FavorBean();
			// Save time is stored as a millisecond string.
			favorBean.setSave_time(System.currentTimeMillis() + "");
			favorBean.setTitle(bean.getTitle());
			favorBean.setPic1(bean.getIndexpic());
			favorBean.setModule_id("vod");
			favorBean.setData_id(id);

			FavoriteUtil.addFavor(fdb, favorBean);
			iv_bar_favor.setImageResource(R.drawable.dd_news_nav_favor_selected_2x);
			isFavor = true;
			CustomToast.showToast(mActivity, R.string.add_favor_success);
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// ACTIONBAR_ICON is the id handled as the back action, which closes the screen.
		case HogeActionBar.ACTIONBAR_ICON:
			finish();
			break;
		case MENU_COMMENT:
			comment();
			break;
		}
	}

	private void loadVideoHandler(final String url) {
		// An empty URL is ignored, so the player area stays in its loading state.
		if (TextUtils.isEmpty(url))
			return;
		// 如果已经初始化过就直接播放
		if (!Vitamio.isInitialized(mActivity)) {
			new AsyncTask<Object, Object, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					// Runs the Vitamio setup off the UI thread; the result chooses play or
					// fallback in onPostExecute.
					return Vitamio.initialize(mContext); // 初始化成功后会自动播放
				}

				@Override
				protected void onPostExecute(Boolean inited) {
					mHandler.post(new Runnable() {
						public void run() {
							if (inited) {
								initEndAndPlay(url);
							} else {
								// On failure the preview returns and the player and overlay are
								// hidden.
								live_detail_video_view.setVisibility(View.GONE);
								loading_layout.setVisibility(View.GONE);
								vod_layout.setVisibility(View.VISIBLE);
								CustomToast.showToast(mContext, "初始化失败,无法播放");
							}
						}
					});
				}
			}.execute();
		} else {
			initEndAndPlay(url);
		}
	}

	/**
	 * Shows the loading overlay and hands the URI to the player; start happens later in
	 * onPrepared.
	 */
	public void initEndAndPlay(String url) {
		try {
			loading_layout.setVisibility(View.VISIBLE);
			live_detail_video_view.setVideoURI(Uri.parse(url));
			live_detail_video_view.requestFocus();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the button to the pause icon while playing and the play icon otherwise.
	 */
	private void updatePausePlay() {
		if (live_detail_pause_btn != null) {
			if (live_detail_video_view.isPlaying()) {
				live_detail_pause_btn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
			} else {
				live_detail_pause_btn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
			}
		}
	}

	private void doPauseResume() {
		if (live_detail_video_view.isPlaying()) {
			live_detail_video_view.pause();
		} else {
			live_detail_video_view.start();
			// Starting by hand also hides the loading overlay, which a buffering pause may have
			// left visible.
			loading_layout.setVisibility(View.GONE);
		}
		updatePausePlay();
	}

	/**
	 * Formats milliseconds as HH:mm:ss, e.g. 3,725,000 ms gives hour 1, minute 62 − 60 = 2, second
	 * 3725 − 3600 − 120 = 5, so "01:02:05".
	 */
	private String generateTime(long time) {
		long day = time / (1000 * 60 * 60 * 24);
		long hour = time / (60 * 60 * 1000);
		long minute = time / (60 * 1000) - 24 * day * 60 - 60 * hour;
		long second = time / 1000 - 24 * 60 * day * 60 - 60 * hour * 60 - minute * 60;
		return new DecimalFormat("00").format(hour) + ":" + new DecimalFormat("00").format(minute) + ":"
				+ new DecimalFormat("00").format(second);
	}

	/**
	 * Returns the current position in milliseconds, which the handler uses to align its next tick.
	 */
	private long setProgress() {
		if (mDragging) {
			return 0;
		}
		long position = live_detail_video_view.getCurrentPosition();
		if (mDuration > 0) {
			// Scales to the 0–1000 bar, e.g. 45,000 of 180,000 ms gives 250; the long math keeps
			// 1000 × position from overflowing an int.
			long pos = 1000L * position / mDuration;
			live_detail_seek_bar.setProgress((int) pos);
		}
		if (live_detail_cur_time != null)
			live_detail_cur_time.setText(generateTime(position) + "/" + generateTime(mDuration));

		return position;
	}

	/**
	 * Shows the bars and starts the progress loop; a non-zero timeout schedules hide() after that
	 * many milliseconds.
	 */
	private void show(int timeout) {
		if (!isShow) {
			if (isFull) {
				live_detail_top_bar.setVisibility(View.VISIBLE);
				live_detail_top_bar.startAnimation(anim_top_in);
			}
			live_detail_bottom_bar.setVisibility(View.VISIBLE);
			live_detail_bottom_bar.startAnimation(anim_bottom_in);
		}
		isShow = true;

		updatePausePlay();
		mHandler.sendEmptyMessage(PROGRESS_CHANGED);
		if (timeout != 0) {
			// 判断会否有消息队列SHOW_PROGRESS
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_PROGRESS), timeout);
		}
	}

	private void show() {
		// Uses the 3000 ms default auto-hide.
		show(sDefaultTimeout);
	}

	private void hide() {
		if (isShow) {
			// Removing the pending progress message stops the refresh loop while the bars are
			// hidden.
			mHandler.removeMessages(PROGRESS_CHANGED);
			live_detail_bottom_bar.setVisibility(View.GONE);
			live_detail_bottom_bar.startAnimation(anim_bottom_out);
			if (live_detail_top_bar.isShown()) {
				live_detail_top_bar.setVisibility(View.GONE);
				live_detail_top_bar.startAnimation(anim_top_out);
			}
		}
		isShow = false;
	}

	/**
	 * Auto-hide delay in milliseconds for show().
	 */
	private static final int sDefaultTimeout = 3000;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in landscape only returns to portrait; in portrait it closes the screen, and
			// the key is consumed either way.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The orientation is read from the current resources, not from newConfig.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFull = true;
			live_detail_video_back_btn.setVisibility(View.VISIBLE);
			live_detail_full_screen.setVisibility(View.GONE);
			enabledActionBar(false);
			widget_bar_layout.setVisibility(View.GONE);
			// Landscape fills the screen, using the stored height as width and the stored width as
			// height.
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
					Variable.HEIGHT, Variable.WIDTH);
			content_layout.setLayoutParams(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 通知windowMnager全面屏

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isFull = false;
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
					Variable.WIDTH, (int) (Variable.WIDTH * 0.75));
			content_layout.setLayoutParams(params);
			live_detail_video_back_btn.setVisibility(View.GONE);
			live_detail_full_screen.setVisibility(View.VISIBLE);
			// 切换回来时恢复actionbar
			enabledActionBar(true);
			widget_bar_layout.setVisibility(View.VISIBLE);
			// Hides the top bar, which show() displays only in full screen.
			live_detail_top_bar.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 取消全屏

		}
		// Reapplies the video layout to the new container size.
		live_detail_video_view.setVideoLayout(1, 0);
		live_detail_video_view.requestFocus();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Parses the detail JSON; a null bean shows the failure layout, otherwise fills every text
	 * view and loads the preview image. It runs once for the cached copy and again on each network
	 * success.
	 */
	private void adapterData(String data) {
		try {
			bean = JsonUtil.getNewsDetailContent(data);
			if (bean == null) {
				mRequestLayout.setVisibility(View.GONE);
				mFailLoadLayout.setVisibility(View.VISIBLE);
			} else {
				scrollView.setVisibility(View.VISIBLE);
				content_layout.setVisibility(View.VISIBLE);
				int w = Variable.WIDTH;
				title = bean.getTitle();
				content_title_tv.setText(title);
				if (!TextUtils.equals("0", bean.getIscomment())) {
					comments.setVisibility(View.VISIBLE);
					comments.setText(bean.getComm_num() + "评论");
				}
				try {
					content_time_tv.setText(getTime(bean.getPublish_time()));
				} catch (Exception e) {
				}
				// Empty, "null", "-1" and "0" sources are all shown as blank.
				if (TextUtils.isEmpty(bean.getSource()) || TextUtils.equals("null", bean.getSource())
						|| TextUtils.equals("-1", bean.getSource()) || TextUtils.equals("0", bean.getSource())) {
					content_source_tv.setText("");
				} else {
					content_source_tv.setText(bean.getSource());
				}

				// Falls back to the brief when the content body is empty; the text is rendered as
				// HTML.
				String cont = TextUtils.isEmpty(bean.getContent()) ? bean.getBrief() : bean.getContent();
				content_tv.setText(Html.fromHtml(cont));

				// Requests the index picture sized to the 4:3 player area.
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexpic(), w, (int)(w * 0.75)), content_vod_preview,
						options, new AnimateFirstDisplayListener());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a publish time in epoch seconds, e.g. "60" gives the date for 60,000 ms, formatted in
	 * the device's time zone; a non-numeric value throws, which adapterData catches.
	 */
	public String getTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(Long.parseLong(time) * 1000));
	}

	private void getDataFromNet() {
		// The request spinner appears only if no cached bean is already shown.
		if (bean == null) {
			mRequestLayout.setVisibility(View.VISIBLE);
			mFailLoadLayout.setVisibility(View.GONE);
		}
		String url = ConfigureUtils.getApi("publish", "detail_url", "") + "&id=" + id;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// Invalid data closes the screen; valid data is saved under the request URL and
				// rendered.
				if (!ValidateHelper.isValidData(mActivity, t)) {
					finish();
				} else {
					mRequestLayout.setVisibility(View.GONE);
					mFailLoadLayout.setVisibility(View.GONE);
					Util.save(fdb, DBDetailBean.class, t, url);
					adapterData(t);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				// On failure the failure layout appears only if nothing is shown yet; cached
				// content stays otherwise.
				if (bean == null) {
					mRequestLayout.setVisibility(View.GONE);
					mFailLoadLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Shows cached data first, then always fetches, so the screen refreshes with fresh data when
	 * it arrives.
	 */
	private void getDataFromDB() {
		mRequestLayout.setVisibility(View.VISIBLE);
		mFailLoadLayout.setVisibility(View.GONE);
		String url = ConfigureUtils.getApi("publish", "detail_url", "") + "&id=" + id;

		// The cache key is the full detail URL, the same URL under which getDataFromNet saves;
		// this local bean is the cached row, not the parsed field.
		DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
		if (bean != null && !TextUtils.isEmpty(bean.getData())) {
			mRequestLayout.setVisibility(View.GONE);
			mFailLoadLayout.setVisibility(View.GONE);
			adapterData(bean.getData());
		}
		getDataFromNet();
	}
}
