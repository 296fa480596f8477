/*
 * Builds and drives the right-hand settings menu: a user header, a weather row, cache clearing,
 * push toggling and links to other screens. The layout is inflated once and cached, then each
 * onResume rebuilds the row visibility and reloads the weather. The user header and every row send
 * taps to one onClick switch, which opens activities or starts work. Cache clearing runs in
 * ClearTask off the UI thread. GetFileSize works out the cache size shown in the clear row.
 */
package com.zenbefen.android.main.menu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.bean.ReadArticleDetailBean;
import com.zenbefen.android.main.bean.ReadArticleListBean;
import com.zenbefen.android.main.bean.ReadMagazineBean;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.home2.WeatherActivity;
import com.zenbefen.android.main.loc.GPS;
import com.zenbefen.android.main.loc.OnGetLocation;
import com.zenbefen.android.main.setting.AboutActivity;
import com.zenbefen.android.main.setting.BgManagerActivity;
import com.zenbefen.android.main.setting.FeedBackActivity;
import com.zenbefen.android.main.setting.LoginActivity;
import com.zenbefen.android.main.setting.UserCenterActivity;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.UpdateUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.views.TopZoomScrollView;
import com.zenbefen.android.main.weather.WeatherAddCityActivity;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;

public class MenuFrameRightFragment extends BaseFragment implements OnClickListener {
	@InjectByName
	private View setting_top_border;
	

	@InjectByName
	private View setting_user_center;
	@InjectByName
	private RoundImageView user_center_head_img;
	@InjectByName
	private ImageView user_center_login_mark_img;
	@InjectByName
	private TextView user_center_bind_tel_tv;
	@InjectByName
	private TextView user_center_login_mark;
	@InjectByName
	private TextView user_center_name;

	

	@InjectByName
	private LinearLayout setting_clear_btn;
	@InjectByName
	private LinearLayout setting_notify_btn;
	@InjectByName
	private LinearLayout setting_score_btn;
	@InjectByName
	private LinearLayout setting_recommend_btn;
	@InjectByName
	private LinearLayout setting_feedback_btn;
	@InjectByName
	private LinearLayout setting_update_btn;
	@InjectByName
	private LinearLayout setting_about_btn;
	@InjectByName
	private LinearLayout setting_faver_btn;
	
	@InjectByName
	private LinearLayout setting_weather_btn;
	@InjectByName
	private View setting_weather_btn_line;
	
	@InjectByName
	private TextView tv_weather;
	@InjectByName
	private View pb_loading;
	
	@InjectByName
	private View setting_faver_btn_line;
	
	@InjectByName
	private LinearLayout setting_guide;
	@InjectByName
	private View setting_guide_line;
	
	
	@InjectByName
	private LinearLayout setting_bg_btn;
	@InjectByName
	private View setting_bg_btn_line;

	
	@InjectByName
	private View setting_bottom_border;
	@InjectByName
	private CheckBox setting_push;
	@InjectByName
	private TextView setting_clear_cache_size;
	@InjectByName
	private TextView setting_version_name;
	
	@InjectByName
	private TextView setting_weather;
	@InjectByName
	private TopZoomScrollView scrollView;
	

	/**
	 * Created on the thread that builds the fragment, so posted runnables such as the delayed
	 * cache-size measurement run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Set by initData from the push config. It decides whether the push checkbox is enabled and
	 * whether the notify row toggles or only shows a toast.
	 */
	private boolean isContainsPush = false;
	/**
	 * Filled by setUserInfo. onClick reads it to choose between the login screen (null) and the
	 * user center.
	 */
	UserInfo user;
	/**
	 * Static, so the last measured size outlives this fragment instance. A recreated view shows it
	 * at once, before the delayed measurement replaces it.
	 */
	private static String TEMP_FILE_CACHE_SIZE = "0Byte";
	private WeatherProcessor weatherProcessor;

    public MenuFrameRightFragment(){
    	
    }
    public MenuFrameRightFragment(SlidingMenu menu){
    	
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		if (mContentView == null) {
			mContentView = mInflater.inflate(R.layout.user_center_tab, null);
			// Must come before scrollView and init use the injected views, or those fields are
			// still null.
			Injection.init(this, mContentView);
			scrollView.setTargetView(setting_user_center);
			
			init();
			initData();
			initGroup1();
		}
		// A cached view may still be attached to the container from an earlier call. It is
		// detached because a view that already has a parent cannot be added to another one.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}
	
	
	/**
	 * Shows the optional rows of the weather, favorites and background group. isTopShow records
	 * whether an earlier row in the group is already visible, and a row's divider line appears
	 * only in that case. With weather and favorites enabled, weather has no line and favorites has
	 * one.
	 */
	private void initGroup1() {
		//是否显示个人中心项
		if (TextUtils.equals(ConfigureUtils.temp_name, "magazine")
				|| TextUtils.equals(ConfigureUtils.temp_name, "aihangzhou"))
			setting_user_center.setVisibility(View.GONE);
		else {
			setting_user_center.setVisibility(View.VISIBLE);
			setUserInfo();
		}

		if (ConfigureUtils.isHasWeather()) {
			setting_weather_btn.setVisibility(View.VISIBLE);
			setting_top_border.setVisibility(View.VISIBLE);
			setting_bottom_border.setVisibility(View.VISIBLE);
			// On the first visible row isTopShow is still false, so no divider is drawn above the
			// top row.
			if (isTopShow) {
				setting_weather_btn_line.setVisibility(View.VISIBLE);
			} else {
				setting_weather_btn_line.setVisibility(View.GONE);
			}
			isTopShow = true;
			
			setting_top_border.setVisibility(View.VISIBLE);
			setting_bottom_border.setVisibility(View.VISIBLE);
		} else {
			setting_weather_btn.setVisibility(View.GONE);
			setting_weather_btn_line.setVisibility(View.GONE);
		}
		
		
		if (ConfigureUtils.isCanFaver()) {
			setting_faver_btn.setVisibility(View.VISIBLE);
			setting_top_border.setVisibility(View.VISIBLE);
			setting_bottom_border.setVisibility(View.VISIBLE);
			if (isTopShow) {
				setting_faver_btn_line.setVisibility(View.VISIBLE);
			} else {
				setting_faver_btn_line.setVisibility(View.GONE);
			}
			isTopShow = true;
			
			setting_top_border.setVisibility(View.VISIBLE);
			setting_bottom_border.setVisibility(View.VISIBLE);
		} else {
			setting_faver_btn.setVisibility(View.GONE);
			setting_faver_btn_line.setVisibility(View.GONE);
		}
		
		// The background-manager row appears only for the two templates that hide the user center,
		// so exactly one of these two features is offered.
		if (!TextUtils.equals(ConfigureUtils.temp_name, "aihangzhou")
				&& !TextUtils.equals(ConfigureUtils.temp_name, "magazine")) {
			setting_bg_btn.setVisibility(View.GONE);
			setting_bg_btn_line.setVisibility(View.GONE);
		} else {
			setting_bg_btn.setVisibility(View.VISIBLE);
			setting_top_border.setVisibility(View.VISIBLE);
			setting_bottom_border.setVisibility(View.VISIBLE);
			if (isTopShow) {
				setting_bg_btn_line.setVisibility(View.VISIBLE);
			} else {
				setting_bg_btn_line.setVisibility(View.GONE);
			}
			isTopShow = true;
			
			setting_top_border.setVisibility(View.VISIBLE);
			setting_bottom_border.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * Refreshes the header from UserContext. It shows the avatar URL through loader, or the
	 * default avatar when the avatar is missing. When nobody is logged in it clears the name. It
	 * also stores the user for onClick, and the logout handler calls it again after clearing the
	 * context.
	 */
	private void setUserInfo() {
		if (!TextUtils.equals(ConfigureUtils.temp_name, "magazine")
				&& !TextUtils.equals(ConfigureUtils.temp_name, "aihangzhou")) {
			if (ConfigureUtils.isHasUserCenter()) {
				setting_user_center.setVisibility(View.VISIBLE);
				user = UserContext.getUser();
				if(user != null){
					if (user.getAvatar() != null) {
						loader.displayImage(user.getAvatar().getUrl(),
								user_center_head_img);
					} else {
						user_center_head_img.setImageResource(R.drawable.info_user_avatar);
					}
					user_center_name.setText(user.getNick_name());
				}else{
					user_center_name.setText("");
					user_center_head_img.setImageResource(R.drawable.info_user_avatar);
				}
				
			} else {
				setting_user_center.setVisibility(View.GONE);
			}
		}

	}
	
	
	/**
	 * Must be false before each initGroup1 pass. onResume resets it, otherwise the first visible
	 * row would get a divider on every pass after the first.
	 */
	boolean isTopShow = false;

	@Override
	public void onResume() {
		super.onResume();
		// Reset before rebuilding so the divider logic in initGroup1 starts fresh.
		isTopShow = false;
		initGroup1();
		initWeather();
	}

	/**
	 * Wires every row to this fragment's onClick and builds the weatherProcessor field that the
	 * weather row's click handler uses.
	 */
	private void init() {
		weatherProcessor = new WeatherProcessor();
		
		
		user_center_head_img.setOnClickListener(this);
		
		setting_weather_btn.setOnClickListener(this);
		
		setting_clear_btn.setOnClickListener(this);
		setting_notify_btn.setOnClickListener(this);
		setting_score_btn.setOnClickListener(this);
		setting_recommend_btn.setOnClickListener(this);
		setting_feedback_btn.setOnClickListener(this);
		setting_update_btn.setOnClickListener(this);
		setting_about_btn.setOnClickListener(this);
		setting_faver_btn.setOnClickListener(this);
		setting_guide.setOnClickListener(this);
		
		setting_bg_btn.setOnClickListener(this);
		
		// The checkbox only mirrors Variable.IS_RECEIVE_NOTIFY. Taps are left to the notify row,
		// so the box and the global flag change together.
		setting_push.setClickable(false);

		setting_weather_btn.setVisibility((ConfigureUtils.isHasWeather()) ? View.VISIBLE : View.GONE);
		setting_faver_btn.setVisibility((ConfigureUtils.isCanFaver()) ? View.VISIBLE : View.GONE);
		
		// A return value of 0 means no drawable named guide_1 was found, because Android never
		// uses 0 as a resource id. The guide row is hidden in that case.
		if (MainApplication.getInstance().getDrawable("guide_1") == 0) {
			setting_guide.setVisibility(View.GONE);
			setting_guide_line.setVisibility(View.GONE);
		} else {
			setting_guide.setVisibility(View.VISIBLE);
			setting_guide_line.setVisibility(View.VISIBLE);
		}
		
	}

	private void initData() {
		String avAppId = ConfigureUtils.parseValue("push", "avAppId");
		String avAppKey = ConfigureUtils.parseValue("push", "avAppKey");

		// Push counts as present only when the push section has both an avAppId and an avAppKey.
		// If either one is empty, the box is unchecked and disabled.
		if (!TextUtils.isEmpty(avAppId) && !TextUtils.isEmpty(avAppKey)) {
			isContainsPush = true;
		} else {
			isContainsPush = false;
		}

		// Adds a test-build marker to the version text when version_type is "debug".
		setting_version_name.setText(ConfigureUtils.app_name + " Android版"+" 版本号 "+ Util.getVersionName(mContext)+
				("debug".equals(ConfigureUtils.version_type)?"(测试版)": ""));
		setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
		
		// The recursive size walk is delayed by one second but still runs on the UI thread through
		// mHandler. Until it finishes, the row shows the cached static value.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				File file = Util.getExternalCacheDir(mContext);
				TEMP_FILE_CACHE_SIZE = MenuFrameRightFragment.this.getSize(file);
				setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
			}
		}, 1000);

		if (isContainsPush) {
			setting_push.setChecked(Variable.IS_RECEIVE_NOTIFY);
		} else {
			setting_push.setChecked(false);
			setting_push.setEnabled(false);
		}
		
		initWeather();
		
	}
	
	//weather
	private void initWeather() {
		pb_loading.setVisibility(View.VISIBLE);
		setting_weather.setVisibility(View.GONE);
		//初始化
		final WeatherProcessor weatherProcessor = new WeatherProcessor();
		if(ConfigureUtils.isHasWeather() && weatherProcessor.getCustomerCities().size() > 0){
			weatherProcessor.getWeather(fdb, new Handler() {
				public void handleMessage(Message msg) {
					// what 1 and 3 carry a list of WeatherBean in obj, and only the first entry is
					// shown as city name and temperature range. what 2 ends loading without data
					// and offers to add a city when the list is empty.
					switch (msg.what) {
							case 1:
							case 3:
								pb_loading.setVisibility(View.GONE);
								setting_weather.setVisibility(View.VISIBLE);
								List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
								if(data_list != null && data_list.size() > 0){
									WeatherBean bean = data_list.get(0);
									tv_weather.setText( bean.getCity_name() + "天气");
									setting_weather.setText( bean.getTemp_range());
								}
								break;
							case 2:
								pb_loading.setVisibility(View.GONE);
								tv_weather.setText("获取天气");
								if(weatherProcessor.getCustomerCities().size() == 0){
									final MyDialog dialog = new MyDialog(mContext);
									dialog.setTitle("提示");
									dialog.setMessage("没有城市信息,是否手动添加?");
									dialog.addButton("添加城市", new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											startActivity(new Intent(mContext, WeatherAddCityActivity.class));
										}
									});
									dialog.addButton("取消", null);
									dialog.show();
								}
								break;
							default:
								break;
						}
					}

					
		        });
		
		
		}else{
			pb_loading.setVisibility(View.GONE);
			tv_weather.setText("获取天气");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_center_head_img:
			if(user == null){
				startActivity(new Intent(mContext, LoginActivity.class));
				getActivity().overridePendingTransition(com.alsavo.lib.R.anim.slide_in_right,com.alsavo.lib.R.anim.slide_out_left);
			}else{
				startActivity(new Intent(mContext, UserCenterActivity.class));
			}
			break;
		case R.id.user_center_logout_btn:
			//退出登陆
			final MyDialog dialog = new MyDialog(mContext);
			dialog.setTitle("退出登录");
			dialog.setMessage("是否退出登录?");
			// Account removal on the ShareSDK platform is wrapped so that a failure there still
			// lets the local logout finish. The header is then refreshed, and ACTION_USER_INFO is
			// broadcast so other listeners can drop the user.
			dialog.addButton("退出", new OnClickListener() {
				public void onClick(View v) {
					try {
						String platName = UserContext.getLoginPlat();
						Platform p = ShareSDK.getPlatform(mContext, platName);
						if(p != null){
							p.removeAccount();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					UserContext.clear();
					showToast("退出成功");
					setUserInfo();
					getActivity().sendBroadcast(new Intent(Constants.ACTION_USER_INFO));
				}
			});
			dialog.addButton("取消", null);
			dialog.show();
			break;
			
		case R.id.settings_login_mark_btn:
			startActivity(new Intent(mContext, UserCenterActivity.class));
			break;
		
		case R.id.setting_faver_btn:
			startActivity(new Intent(getActivity(), FavoriteActivity.class));
			break;
			
			case R.id.setting_weather_btn:
				//启动天气界面、
				if (weatherProcessor.getCustomerCities().size() > 0) {
					startActivity(new Intent(getActivity(), WeatherActivity.class));
				} else {
					final ProgressDialog pbDialog = ProgressDialog.show(mContext, "提示", "正在定位...");
					pb_loading.setVisibility(View.GONE);
					tv_weather.setText("获取天气");
					GPS.request(new OnGetLocation() {
						@Override
						public void getLocation(BDLocation info) {
							pbDialog.dismiss();
								// A null location leads to the manual add-city dialog. Otherwise
								// the located city is saved and initWeather reloads the row.
								if (info == null) {
									final MyDialog dialog = new MyDialog(mContext);
									dialog.setTitle("提示");
									dialog.setMessage("没有城市信息,是否手动添加?");
									dialog.addButton("添加城市", new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											startActivity(new Intent(mContext, WeatherAddCityActivity.class));
										}
									});
									dialog.addButton("取消", null);
									dialog.show();
								} else {
									weatherProcessor.addCity(info.getCity());
									initWeather();
								}
						}
					});
				}
				break;
			
		case R.id.setting_notify_btn:
			if (!isContainsPush) {
				CustomToast.showToast(mContext, "未包含推送功能");
			} else {
				// Flips the global flag, then copies it into the checkbox and into the push
				// service.
				Variable.IS_RECEIVE_NOTIFY = (Variable.IS_RECEIVE_NOTIFY) ? false : true;
				setting_push.setChecked(Variable.IS_RECEIVE_NOTIFY);
				MainApplication.getInstance().enablePush(Variable.IS_RECEIVE_NOTIFY);
			}
			break;
		case R.id.setting_clear_btn:
			// Clearing needs external storage. Without it, a toast is shown and no task starts.
			if (!Util.hasStorage()) {
				showToast(R.string.no_sdcard);
				return;
			}
			new ClearTask().execute();
			break;
		case R.id.setting_update_btn:
			UpdateUtil.checkUpdate(getActivity());
			break;
			
		case R.id.setting_feedback_btn:
			getActivity().startActivity(new Intent(mContext, FeedBackActivity.class));
			break;
		case R.id.setting_recommend_btn:
			// The share text embeds the configured share_url, which falls back to an empty string
			// when the setting is absent.
			String share_url = ConfigureUtils.readString("share_url", "");
			String title = ConfigureUtils.app_name;
			String content = "向你推荐一款非常棒的软件，"+ConfigureUtils.app_name+"，一手掌握。下载:" + share_url;
			ShareUtils.share(getActivity(), title, content, share_url, "","");
			break;
		case R.id.setting_score_btn:
			scoreAction();
			break;
			
			
		case R.id.setting_guide:
			Intent i = new Intent(getActivity(), GuideActivity.class);
			// Passes flag=false to the guide screen when it is opened from the menu.
			i.putExtra("flag", false);
			startActivity(i);
			break;
		case R.id.setting_about_btn:
			Intent intent = new Intent(mContext, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_bg_btn:
			startActivity(new Intent(getActivity(), BgManagerActivity.class));
			break;

		}
	}

	/**
	 * Opens the app's store page through a market URI. The catch covers devices where no activity
	 * can handle that URI.
	 */
	private void scoreAction() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread. doInBackground deletes every row of
	 * the five cached bean tables (a null where clause) and empties the image loader's disc and
	 * memory caches. onPostExecute closes the dialog and resets the size label.
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;

		@Override
		protected Void doInBackground(Void... params) {
			fdb.deleteByWhere(DBDetailBean.class, null);
			fdb.deleteByWhere(ReadArticleDetailBean.class, null);
			fdb.deleteByWhere(ReadArticleListBean.class, null);
			fdb.deleteByWhere(ReadMagazineBean.class, null);
			fdb.deleteByWhere(DBReadedBean.class, null);
			loader.clearDiscCache();
			loader.clearMemoryCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// "0Byte" matches what FormetFileSize produces for zero bytes.
			setting_clear_cache_size.setText("0Byte");
			if (dialog != null) {
				dialog.dismiss();
			}
			showToast("清除完成");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "正在清除...", "请您稍候");
		}
	}

	/**
	 * For a directory it sums file lengths recursively. For a plain file it counts the bytes
	 * readable from a stream. It returns null if the measurement throws.
	 */
	public String getSize(File file) {
		String size = null;
		GetFileSize getSize = new GetFileSize();
		try {
			long l;
			if (file.isDirectory()) {
				l = getSize.getFileSize(file);
			} else {
				l = getSize.getFileSizes(file);
			}
			size = getSize.FormetFileSize(l);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Same as getSize(File), but it first builds the File from a path string.
	 */
	public String getSize(String filePath) {
		String size = null;
		GetFileSize getSize = new GetFileSize();
		try {
			File file = new File(filePath);
			long l;
			if (file.isDirectory()) {
				l = getSize.getFileSize(file);
			} else {
				l = getSize.getFileSizes(file);
			}
			size = getSize.FormetFileSize(l);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public class GetFileSize {
		/**
		 * Counts the non-directory entries in the whole tree. Each directory is counted in its
		 * parent's listing and then subtracted once its own count is added. Example: a folder
		 * holding two files and a subfolder with three files gives 3 + 3 - 1 = 5.
		 */
		public long getlist(File f) {
			long size = 0;
			File flist[] = f.listFiles();
			size = flist.length;
			for (int i = 0, l = flist.length; i < l; i++) {
				if (flist[i].isDirectory()) {
					size = size + getlist(flist[i]);
					size--;
				}
			}
			return size;
		}
		/**
		 * For an existing file the size is what FileInputStream.available reports. If the file is
		 * missing, it is created and 0 is returned. Any read error is swallowed and leaves 0.
		 */
		public long getFileSizes(File f) throws Exception {
			long s = 0;
			FileInputStream fis = null;
			try {
				if (f.exists()) {
					fis = new FileInputStream(f);
					s = fis.available();
				} else {
					f.createNewFile();
				}
			} catch (Exception e) {

			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return s;
		}
		/**
		 * Recursive sum of File.length over all files below f. Directories themselves add nothing.
		 */
		public long getFileSize(File f) throws Exception {
			long size = 0;
			File flist[] = f.listFiles();
			for (int i = 0, l = flist.length; i < l; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();

				}
			}
			return size;
		}
		/**
		 * Picks the largest unit whose threshold the size reaches and keeps up to two decimals.
		 * 1023 gives "1023Byte", 1536 gives 1536/1024 = "1.5KB", 1048576 gives "1MB".
		 */
		public String FormetFileSize(long fileS) {
			DecimalFormat df = new DecimalFormat("#.##");
			String fileSizeString = "";
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "Byte";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
			return fileSizeString;
		}
	}

}
