package com.zenbefen.android.main.seekhelp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.SeekHelpBean;
import com.zenbefen.android.main.bean.SeekhelpCommentBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.home2.WeatherActivity;
import com.zenbefen.android.main.setting.LoginActivity;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class SeekhelpFragment extends BaseSimpleFragment implements DataLoadListener{
	/**
	 * Created in initActionBar and handed to the action bar setup; onMenuClick opens the weather
	 * screen only if this view reports isLoaded().
	 */
	WeatherView weather;
	private DataListAdapter helpListAdapter;
	/**
	 * Becomes true in the finally block of the first network onSuccess; while it is false, each
	 * onStart schedules a first load of the latest list again.
	 */
	private boolean dataIsInView = false;
	private AnimateFirstDisplayListener anifd = new AnimateFirstDisplayListener();
	private ModuleData moduleData;
	
	private Button btn_edit;
	private MyDataList pagerView;
	private List<View> views;
	private ListViewLayout helpListView;
	private FrameLayout list_container;
	private ListViewLayout myHelpListView;
	private RadioGroup rg_type;
	private View login_layout;
	private Button btn_login;
	
	/**
	 * These values are stored as view tags on the four lists and read back in onLoadMore to choose
	 * the URL; helpListView gets 0 and the loop below tags its lists 1, 2 and 3.
	 */
	private static final int TYPE_LIST = 0;
	private static final int TYPE_MY_HELP = 1;
	private static final int TYPE_MY_COMMONTS = 2;
	private static final int TYPE_MY_JOINT = 3;
	private UserInfo userInfo;
	private RadioButton rb_myhelp,rb_mycomments,rb_myjoint;
	
	/**
	 * Text colors for the like counter: the first for a post the user has liked, the second
	 * otherwise; setData, zan and onActivityResult all use them.
	 */
	int zanColor = Color.parseColor("#BE0202");
	int unzanColor = Color.parseColor("#5C5C5C");
	
	/**
	 * Both stay empty until getContentView reads them from the configured API table, so onLoadMore
	 * must not run before the view is built.
	 */
	private String listHelp_url = "";
	private String myComments_url = "";
	
	/**
	 * Builds the whole page and needs moduleData already set; onCreateView assigns it before
	 * calling the base class. The order of views added here must match the order of tags: index 0
	 * is the latest list and index 1 is the personal page.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater) {
		userInfo = UserContext.getUser();
		layout.setBackgroundColor(ConfigureUtils.globalBackground);
		listHelp_url = ConfigureUtils.getApiWithAppId("seekhelp", "listHelp_url");
		myComments_url = ConfigureUtils.getApiWithAppId("seekhelp", "myComments_url");
		
		pagerView = new MyDataList(
				mActivity,
				R.layout.default_tag_pager_layout
		);
		List<TabData> tags = new ArrayList<TabData>();
		tags.add(new TabData("最新动态", 1));
		tags.add(new TabData("我的动态", 2));
		pagerView.getTagLayout().setShowType(TabLayout.SHOW_BY_WEIGHT);
		pagerView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		
		//设置类型选项卡距离顶部的距离
		int listTopMargin = Util.toDip(45);
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) pagerView.getTagLayout().getLayoutParams();
		lpTab.topMargin = listTopMargin;
		
		// Starts at a raw 10 and adds the converted menu height only for the "tabbed" template, so
		// with menuHeight 50 the value is 10 + Util.toDip(50); every list in the pager receives
		// it.
		int bottomMargin = 10;
		if("tabbed".equals(ConfigureUtils.temp_name)){
			bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
		}
		
		//设置下划线
		ImageView cursor_underline = (ImageView) pagerView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		// mColor and navColor are parsed from the same nav bar color: mColor tints the underline
		// and the checked and normal button backgrounds, and navColor is passed to each
		// ListViewLayout.
		int mColor = Util.parseColor(moduleData.getNavBarBackground());
		cursor_underline.setBackgroundColor(mColor);
		cursor_underline.setImageDrawable(null);
		int navColor = Util.parseColor(moduleData.getNavBarBackground());
		
		views = new ArrayList<View>();
		// The latest list is given an 80 dp top offset, while the three personal lists are given
		// 0.
		helpListView = new ListViewLayout(mActivity, null, Util.toDip(80), bottomMargin,navColor);
		helpListView.setListLoadCall(this);
		
		helpListAdapter = new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
			@Override
			public ItemView getItemView() {
				return new SeekHelpItem(mActivity);
			}
		});
		
		helpListView.setAdapter(helpListAdapter);
		helpListView.setEmptyImage(R.drawable.submit_icon_null_2x);
		// Pull-to-load-more starts disabled; onLoadMore turns it on only after a response brings a
		// full page of 20 items.
		helpListView.getListView().setPullLoadEnable(false);
		helpListView.setTag(TYPE_LIST);
		views.add(helpListView);
		
		View myhelp = inflater.inflate(R.layout.seekhelp_my, null);
		list_container = (FrameLayout) myhelp.findViewById(R.id.list_container);
		rg_type = (RadioGroup) myhelp.findViewById(R.id.rg_type);
		rb_myhelp = (RadioButton) myhelp.findViewById(R.id.rb_myhelp);
		rb_mycomments = (RadioButton) myhelp.findViewById(R.id.rb_mycomments);
		rb_myjoint = (RadioButton) myhelp.findViewById(R.id.rb_myjoint);
		
		// StateListDrawable returns the first entry whose state set matches, so each radio button
		// shows gray when unchecked and the nav color when checked; every button gets its own
		// drawable and color instances.
		StateListDrawable myHelpBg = new StateListDrawable();
		 Drawable myHelpUnchecked = new ColorDrawable(Color.parseColor("#D8D8D8"));
		 Drawable myHelpChecked = new ColorDrawable(mColor);
		 myHelpBg.addState(new int[] { -android.R.attr.state_checked}, myHelpUnchecked);
		 myHelpBg.addState(new int[] { android.R.attr.state_checked }, myHelpChecked);
		 rb_myhelp.setBackgroundDrawable(myHelpBg);
		 
		 StateListDrawable myCommentsBg = new StateListDrawable();
		 Drawable myCommentsUnchecked = new ColorDrawable(Color.parseColor("#D8D8D8"));
		 Drawable myCommentsChecked = new ColorDrawable(mColor);
		 myCommentsBg.addState(new int[] { -android.R.attr.state_checked}, myCommentsUnchecked);
		 myCommentsBg.addState(new int[] { android.R.attr.state_checked }, myCommentsChecked);
		 rb_mycomments.setBackgroundDrawable(myCommentsBg);
		 
		 StateListDrawable myJointBg = new StateListDrawable();
		 Drawable myJointUnchecked = new ColorDrawable(Color.parseColor("#D8D8D8"));
		 Drawable myJointChecked = new ColorDrawable(mColor);
		 myJointBg.addState(new int[] { -android.R.attr.state_checked}, myJointUnchecked);
		 myJointBg.addState(new int[] { android.R.attr.state_checked }, myJointChecked);
		 rb_myjoint.setBackgroundDrawable(myJointBg);
		 
		 login_layout = myhelp.findViewById(R.id.login_layout);
		 btn_login = (Button) myhelp.findViewById(R.id.btn_login);
		 StateListDrawable loginBg = new StateListDrawable();
		 Drawable loginPressed = new ColorDrawable(Color.parseColor("#D8D8D8"));
		 Drawable loginNormal = new ColorDrawable(mColor);
		 // The login button is the reverse of the radio buttons: nav color normally, gray while
		 // pressed.
		 loginBg.addState(new int[] { -android.R.attr.state_pressed}, loginNormal);
		 loginBg.addState(new int[] { android.R.attr.state_pressed }, loginPressed);
		 btn_login.setBackgroundDrawable(loginBg);
		 
		 btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
		});
		 
		 // Depends on list_container holding exactly the three lists added by the loop below, in
		 // the order my posts, my comments, liked. Any checked id other than the first two,
		 // including -1 when the group is cleared, shows the third list.
		 rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View firstChild = list_container.getChildAt(0);
				View secondChild = list_container.getChildAt(1);
				View thirdChild = list_container.getChildAt(2);
				
				firstChild.setVisibility(View.GONE);
				secondChild.setVisibility(View.GONE);
				thirdChild.setVisibility(View.GONE);
				
				int index = 0;
				//当前是我的动态
				if(checkedId == R.id.rb_myhelp){
					firstChild.setVisibility(View.VISIBLE);
					index = 0;
				}else if(checkedId == R.id.rb_mycomments){
					secondChild.setVisibility(View.VISIBLE);
					index = 1;
				}else {
					thirdChild.setVisibility(View.VISIBLE);
					index = 2;
				}
				// Reloads the list that was just shown. Any exception, such as a failed cast, is
				// swallowed so that switching still completes.
				try {
					ListViewLayout lvl = (ListViewLayout) list_container.getChildAt(index);
					lvl.onRefresh();
				} catch (Exception e) {
				}
			}
		});
		 
		// i is both the view tag and the item-type switch: 1 is my posts, using SeekHelpItem with
		// the author header hidden; 2 is my comments, using CommentItem; 3 is liked posts, using a
		// full SeekHelpItem.
		for (int i = 1; i <= 3; i++) {
			final int index = i;
			ListViewLayout listView = new ListViewLayout(mActivity, null, 0, bottomMargin,navColor);
			if(i == 1){
				// Kept so that onActivityResult can refresh my posts after a new post is created.
				myHelpListView = listView;
			}
			listView.setListLoadCall(this);
			
			listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
				@Override
				public ItemView getItemView() {
					
					ItemView view;
					
					if(index == 2){
						view = new CommentItem(mActivity);
					}else {
						SeekHelpItem item = new SeekHelpItem(mActivity);
						view = item;
						if(index ==1){
							item.userinfo_layout.setVisibility(View.GONE);
						}
					}
					
					return view;
				}
			}));
			
			listView.setEmptyImage(R.drawable.submit_icon_null_2x);
			listView.getListView().setPullLoadEnable(false);
			listView.setTag(index);
			
			list_container.addView(listView);
		}
		
		//判断初始显示
		if(userInfo != null){
			rg_type.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			list_container.setVisibility(View.VISIBLE);
		}else {
			rg_type.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			list_container.setVisibility(View.GONE);
		}
		
		views.add(myhelp);
		
		pagerView.setViews(views);
		pagerView.getTagLayout().setTags(tags);
		
		//编辑按钮
		btn_edit = new Button(mContext);
		btn_edit.setBackgroundResource(R.drawable.seekhelp_btn_edit);
		FrameLayout.LayoutParams lpEdit = new FrameLayout.LayoutParams(Util.toDip(60), Util.toDip(60));
		lpEdit.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		lpEdit.rightMargin = Util.toDip(20);
		lpEdit.bottomMargin = Util.toDip(60);
		btn_edit.setLayoutParams(lpEdit);
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the userInfo field, which resetUserInfo keeps current, so a logged-out
				// user is sent to login instead of the editor.
				if(userInfo == null){
					startActivity(new Intent(mActivity,LoginActivity.class));
					return;
				}
				// A result code of SeekhelpEditActivity.FROM_EDIT later refreshes both the latest
				// list and my posts in onActivityResult.
				startActivityForResult(new Intent(mActivity, SeekhelpEditActivity.class),1);
			}
		});
		
		return pagerView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The "module" argument must be present, because getContentView and initActionBar read
		// moduleData directly.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		getActivity().registerReceiver(userInfoReceiver, new IntentFilter(Constants.ACTION_USER_INFO));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected void initActionBar() {
		weather = new WeatherView(mActivity, null);
		ConfigureUtils.initModuleFragemntActionBar(mActivity,moduleData,actionBar,MENU_INFO,weather,fdb);
	}
	
	/**
	 * Called by every list for both refresh and load-more. Example: a list tagged 1 gets
	 * listHelp_url + "&member_id=<id>", and with 40 items already shown a load-more appends
	 * "&count=20&offset=40".
	 */
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		
		final int type = ConvertUtils.toInt(""+xListLayout.getView().getTag());
		String url = "";
		if(type == TYPE_LIST){
			url = listHelp_url;
		}else if(type == TYPE_MY_HELP){
			// Reads userInfo without a null check.
			url = listHelp_url + "&member_id="+userInfo.getMember_id();
		}else if(type == TYPE_MY_COMMONTS){
			url = myComments_url;
		}else if(type == TYPE_MY_JOINT){
			url = listHelp_url +"&joint=1";
		}
		
		// The token is appended only when it is non-empty, so it becomes part of the cache key
		// used below.
		String accessToken = UserContext.getToken();
		if(!TextUtils.isEmpty(accessToken))
			url+="&access_token="+accessToken;
		
		final DataListAdapter adapter = xListLayout.getAdapter();
		int offSet = isRefresh ? 0 : adapter.getCount();
		url += "&count=20&offset="+offSet;
		//先取缓存
		if(isRefresh && adapter.getCount() == 0){
			DBListBean	bean = Util.find(fdb,DBListBean.class,url);
			if(bean != null){
				ArrayList newItems = null;
				
				adapter.clearData();
				if(type != TYPE_MY_COMMONTS){
					newItems = JsonUtil.getSeekhelpBean(bean.getData());
				}else {
					newItems = JsonUtil.getSeekHelpComments(bean.getData());
				}
				adapter.appendData(newItems);
				
				// The refresh header is shown at 60 scaled by the screen density, together with
				// the time the cached page was saved.
				xListLayout.showRefreshProgress((int)(60 * Variable.DESITY));
				xListLayout.setRefreshTime(bean.getSave_time());
				xListLayout.showData(false);
			}
		}
		
		// A list flagged as local is filled only from the cache and never fetches.
		if(!xListLayout.isLocal()){
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t,String url) {
					try {
						if(ValidateHelper.isValidData(mActivity, t)){
							// Only refresh responses are saved, so the cache holds just the first
							// page of each URL.
							if(isRefresh)
								Util.save(fdb, DBListBean.class, t, url);
							ArrayList newItems = null;
							
							if(type != TYPE_MY_COMMONTS){
								newItems = JsonUtil.getSeekhelpBean(t);
							}else {
								newItems = JsonUtil.getSeekHelpComments(t);
							}
							
							// An empty load-more page shows the "no more data" toast and leaves
							// the list unchanged; a refresh clears old rows before appending, even
							// when the new page is empty.
							if(!isRefresh && newItems.size() == 0){
								CustomToast.showToast(mContext, "没有更多数据");
							}else{
								if(isRefresh){
									adapter.clearData();
									xListLayout.updateRefreshTime();
								}
								adapter.appendData(newItems);
							}
							// Load-more is enabled only for a full page: 20 items enables it and 7
							// disables it. If parsing returns null, the exception is caught and
							// the finally block still shows the list.
							xListLayout.setPullLoadEnable(newItems.size()  >= 20 ? true : false);
						}
					} catch (Exception e) {
						
					}finally{
						// Set whenever onSuccess runs, even if the data was invalid, so onStart
						// will not trigger another first load.
						dataIsInView = true;
						xListLayout.showData(true);
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg,String url) {
					xListLayout.showFailure();
					ValidateHelper.showFailureError(mActivity,strMsg);
				}
			});
		}
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case HogeActionBar.ACTIONBAR_ICON:
			if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
					((HomeEvent)getActivity()).toHome();
				}else{
					if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded())
						getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
				}
			}else
				((HomeEvent)getActivity()).toHome();
			break;
		case MENU_INFO:
			((HomeEvent)getActivity()).rightClick();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		if(btn_edit.getParent() == null){
			layout.addView(btn_edit);
		}
		
		mActivity.startService(new Intent(mContext, CacheRequestService.class));
		
		if(!dataIsInView){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					helpListView.firstLoad();
				}
			}, 500);
		}
	}
	
	/**
	 * Row view for a help post. The picture area is screen width minus 40 dp wide and 0.51 of that
	 * tall: if Util.toDip(40) returns 120 on a 1080-wide screen, the area is 960 by 489.
	 */
	private class SeekHelpItem extends ItemView {
		public ImageView iv_avatar,iv_zan;
		public TextView tv_zan;
		public TextView tv_name,tv_time,tv_content,tv_comments;
		public View btn_zan,btn_comments,btn_share;
		public View pic_layout;
		public ImageView iv_pic,iv_play;
		public View item_layout;
		public View userinfo_layout;
		private ImageView audio_layout;
		private int imgWidth,imgHeight;
		
		public SeekHelpItem(Context context) {
			super(context);
			holder = LayoutInflater.from(mContext).inflate(R.layout.seekhelp_item, null);
			
			imgWidth = Variable.WIDTH - Util.toDip(40);
			imgHeight = (int) (imgWidth * 0.51);
			
			iv_avatar = (ImageView) holder.findViewById(R.id.iv_avatar);
			iv_zan = (ImageView) holder.findViewById(R.id.iv_zan);
			tv_zan = (TextView) holder.findViewById(R.id.tv_zan);
			tv_name = (TextView) holder.findViewById(R.id.tv_name);
			tv_time = (TextView) holder.findViewById(R.id.tv_time);
			tv_content = (TextView) holder.findViewById(R.id.tv_content);
			tv_comments = (TextView) holder.findViewById(R.id.tv_comments);
			btn_zan = holder.findViewById(R.id.btn_zan);
			btn_comments = holder.findViewById(R.id.btn_comments);
			btn_share = holder.findViewById(R.id.btn_share);
			pic_layout = holder.findViewById(R.id.pic_layout);
			audio_layout = (ImageView) holder.findViewById(R.id.audio_layout);
			iv_pic = (ImageView) holder.findViewById(R.id.iv_pic);
			iv_play = (ImageView) holder.findViewById(R.id.iv_play);
			item_layout = holder.findViewById(R.id.item_layout);
			userinfo_layout = holder.findViewById(R.id.userinfo_layout);
			
			pic_layout.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
			
			// All four clickable parts share operationListener, which reads the bound bean from
			// the view tag set in setData.
			btn_zan.setOnClickListener(operationListener);
			btn_comments.setOnClickListener(operationListener);
			btn_share.setOnClickListener(operationListener);
			
			item_layout.setOnClickListener(operationListener);
		}
		
		@Override
		public void setData(int position, Object data) {
			
			SeekHelpBean bean = (SeekHelpBean) data;
			
			// The tags are set again on every bind because item views are reused for different
			// beans.
			btn_zan.setTag(data);
			btn_comments.setTag(data);
			btn_share.setTag(data);
			item_layout.setTag(data);
			
			ImageData id = bean.getMember_avatar();
			if(id != null){
				String url = Util.getImageUrlByWidthHeight(id.url, 50, 50);
				loader.displayImage(url, iv_avatar,anifd);
			}else{
				iv_avatar.setImageResource(R.drawable.default_logo_50);
			}
			
			// An audio URL takes priority and hides the picture. Otherwise the picture shows for a
			// flagged video that has a URL, or for is_img "1", and the play icon appears only for
			// videos.
			if(!TextUtils.isEmpty(bean.getAudio_url())){
				audio_layout.setVisibility(View.VISIBLE);
				pic_layout.setVisibility(View.GONE);
				
			}else{
				audio_layout.setVisibility(View.GONE);
			
				if((!TextUtils.isEmpty(bean.getVideo_url()) && "1".equals(bean.getIs_video())) || "1".equals(bean.getIs_img())){
					pic_layout.setVisibility(View.VISIBLE);
					
					ImageData img = bean.getIndexPic();
					if(img != null){
						String url = Util.getImageUrlByWidthHeight(img.url, imgWidth, imgHeight);
						loader.displayImage(url, iv_pic, ImageOption.def_50,anifd);
					}else {
						iv_pic.setImageResource(R.drawable.default_logo_50);
					}
					
					if("1".equals(bean.getIs_video())){
						iv_play.setVisibility(View.VISIBLE);
					}else {
						iv_play.setVisibility(View.GONE);
					}
				}else {
					pic_layout.setVisibility(View.GONE);
				}
			}
			
			tv_name.setText(bean.getMember_name());
			tv_content.setText(bean.getContent());
			int joint_num = ConvertUtils.toInt(bean.getJoint_num());
			// A count above zero shows the number; zero shows the text label instead. zan and
			// onActivityResult use the same rule.
			tv_zan.setText(joint_num > 0 ? (joint_num+"") : "赞");
			if("1".equals(bean.getIs_joint())){
				iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
				tv_zan.setTextColor(zanColor);
			}else {
				iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
				tv_zan.setTextColor(unzanColor);
			}
			
			int comment_num = ConvertUtils.toInt(bean.getComment_num());
			tv_comments.setText(comment_num > 0 ? (comment_num+"") : "跟帖");
			
			tv_time.setText(Util.getRefrshTime(bean.getPass_time()));
		}
		
	}
	
	/**
	 * Row view for the user's own comments; its click opens the detail screen by id instead of
	 * passing a bean.
	 */
	private class CommentItem extends ItemView {
		private TextView tv_content,tv_time,tv_name;
		private View item_layout;

		public CommentItem(Context context) {
			super(context);
			holder = LayoutInflater.from(context).inflate(R.layout.seekhelp_mycomment_item, null);
			tv_content = (TextView) holder.findViewById(R.id.tv_content);
			tv_time = (TextView) holder.findViewById(R.id.tv_time);
			tv_name = (TextView) holder.findViewById(R.id.tv_name);
			
			item_layout = holder.findViewById(R.id.item_layout);
			
			item_layout.setOnClickListener(commentClickListener);
		}

		@Override
		public void setData(int position, Object data) {
			SeekhelpCommentBean bean = (SeekhelpCommentBean) data;
			// The post's order id becomes the tag that commentClickListener sends as "cid".
			item_layout.setTag(bean.getOrder_id());
			
			tv_name.setText(bean.getMember_name());
			tv_content.setText(bean.getTitle());
			tv_time.setText(Util.getRefrshTime(bean.getPass_time()));
		}
		
	}
	
	private View.OnClickListener operationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Records the tapped bean and the clicked view's parent before acting, so the result
			// of the detail screen can be written back into that row.
			cacheBean = (SeekHelpBean) v.getTag();
			cacheView = (View) v.getParent();
			
			Intent intent ;
			
			switch (v.getId()) {
			case R.id.btn_zan:
				// The clicked button itself is passed, and zan looks up iv_zan and tv_zan inside
				// it.
				zan(cacheBean,v);
				break;
			case R.id.btn_comments:
				intent = new Intent(mActivity, SeekhelpDetailActivity.class);
				intent.putExtra("bean",cacheBean);
				// Both the comment button and the row open the detail screen with request code
				// 200; only the result code FROM_DETAIL is checked on return.
				startActivityForResult(intent, 200);
				break;
			case R.id.btn_share:
				ImageData img = cacheBean.getIndexPic();
				// The post content is used as both the share title and the share text, with the
				// index picture URL or an empty string.
				ShareUtils.share((Activity)mContext, cacheBean.getContent(), cacheBean.getContent(), "", img != null ? img.url :"", "");
				break;
			case R.id.item_layout:
				intent = new Intent(mActivity, SeekhelpDetailActivity.class);
				intent.putExtra("bean",cacheBean);
				startActivityForResult(intent, 200);
				break;
				default:
				break;
			}
		}
	};
	
	private View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the order id set in CommentItem.setData.
			String cid = (String) v.getTag();
			Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
			intent.putExtra("cid", cid);
			startActivityForResult(intent,200);
		}
	};
	
	/**
	 * Toggles a like optimistically: the bean and the row change at once, then a create or delete
	 * request is sent, and only a failure undoes the change. It stops early with a login screen
	 * when there is no token, or with a toast when there is no network.
	 */
	protected void zan(final SeekHelpBean bean, View v) {
		String token = UserContext.getToken();
		if(TextUtils.isEmpty(token)){
			startActivity(new Intent(mActivity, LoginActivity.class));
			return;
		}
		
		if(!Util.isConnected()){
			CustomToast.showToast(mContext, "网络未连接, 请检查网络连接");
			return;
		}
		
		final ImageView iv_zan = (ImageView) v.findViewById(R.id.iv_zan);
		final TextView tv_zan = (TextView) v.findViewById(R.id.tv_zan);
		
		int joint_num = ConvertUtils.toInt(bean.getJoint_num()) ;
		String url;
		
		//点赞标记
		if("1".equals(bean.getIs_joint())){
			url = ConfigureUtils.getApi("seekhelp", "deleteJoint_url","");
			bean.setIs_joint("0");
			iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
			tv_zan.setTextColor(unzanColor);
			// Removing a like never drops the count below 0; for example 1 becomes 0, which shows
			// the label.
			joint_num--;
			joint_num = joint_num < 0 ? 0 : joint_num;
			tv_zan.setText(joint_num > 0 ? (joint_num+"") : "赞");
		}else{
			url = ConfigureUtils.getApi("seekhelp", "createJoint_url","");
			bean.setIs_joint("1");
			iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
			tv_zan.setTextColor(zanColor);
			joint_num++;
			tv_zan.setText(joint_num > 0 ? (joint_num+"") : "赞");
		}
		
		bean.setJoint_num(""+joint_num);
		// The token, the app credentials and the post id as cid are appended to whichever endpoint
		// was chosen.
		url += "&appid="+Constants.APP_ID+"&appkey="+Constants.APP_KEY+"&access_token="+token+"&cid="+bean.getId();
		
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				CustomToast.showToast(mContext, "操作失败,请检查网络连接情况");
				// The bean already holds the toggled state, so reversing it again here restores
				// the state before the tap. Example: liked with 5, tapped to 4, a failure sets it
				// back to liked with 5.
				int joint_num = ConvertUtils.toInt(bean.getJoint_num());
				if("1".equals(bean.getIs_joint())){
					bean.setIs_joint("0");
					iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
					tv_zan.setTextColor(unzanColor);
					joint_num--;
					joint_num = joint_num < 0 ? 0 : joint_num;
					bean.setJoint_num(""+joint_num);
					tv_zan.setText(joint_num > 0 ? (joint_num+"") : "赞");
				}else {
					bean.setIs_joint("1");
					iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
					tv_zan.setTextColor(zanColor);
					joint_num++;
					bean.setJoint_num(""+joint_num);
					tv_zan.setText(joint_num > 0 ? (joint_num+"") : "赞");
				}
			}

			@Override
			public void onSuccess(String t, String url) {
			}
		});
	}
	
	/**
	 * Shared by operationListener and onActivityResult; each tap overwrites them with the last
	 * tapped row.
	 */
	private SeekHelpBean cacheBean;
	private View cacheView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		MLog.log("SeekhelpFragment onActivityResult");
		
		try {
			// Copies the like state from the returned bean into the cached one, then redraws the
			// like icon, the counter and the comment count inside cacheView. Any exception is
			// swallowed.
			if(resultCode == SeekhelpDetailActivity.FROM_DETAIL && cacheBean != null && cacheView != null && data != null){//2048点赞评论转发 
				SeekHelpBean bean = (SeekHelpBean) data.getSerializableExtra("bean");
				cacheBean.setJoint_num(bean.getJoint_num());
				cacheBean.setIs_joint(bean.getIs_joint());
				
				ImageView iv_zan = (ImageView) cacheView.findViewById(R.id.iv_zan);
				TextView tv_zan = (TextView) cacheView.findViewById(R.id.tv_zan);
				int joint_num = ConvertUtils.toInt(bean.getJoint_num()) ;
				
				if("1".equals(bean.getIs_joint())){
					iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
					tv_zan.setTextColor(zanColor);
				}else{
					iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
					tv_zan.setTextColor(unzanColor);
				}
				
				tv_zan.setText(joint_num > 0 ? (joint_num+"") : "赞");
				
				TextView tv_comments = (TextView) cacheView.findViewById(R.id.tv_comments);
				int comment_num = ConvertUtils.toInt(bean.getComment_num());
				tv_comments.setText(comment_num > 0 ? (comment_num+"") : "跟帖");
			}else if(resultCode == SeekhelpEditActivity.FROM_EDIT){ //2049发帖成功
				if(helpListView != null){
					helpListView.onRefresh();
				}
				if(myHelpListView != null){
					myHelpListView.onRefresh();
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		resetUserInfo();
	}

	/**
	 * Acts only on a change, judged by whether list_container is visible. Logging out hides the
	 * lists and clears the radio group; logging in shows them and checks my posts if nothing is
	 * checked, which makes the radio listener show and refresh that list.
	 */
	private void resetUserInfo() {
		userInfo = UserContext.getUser();
		
		if(userInfo == null && list_container.getVisibility() == View.VISIBLE){
			list_container.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			rg_type.setVisibility(View.GONE);
			rg_type.check(-1);
		}else if(userInfo != null && list_container.getVisibility() == View.GONE){
			list_container.setVisibility(View.VISIBLE);
			rg_type.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			if(rg_type.getCheckedRadioButtonId() == -1 && userInfo != null){ 
				rb_myhelp.setChecked(true);
			}
		}
	}
	
	/**
	 * Pager that, on reaching the personal page while logged in with nothing checked, selects my
	 * posts so that list loads.
	 */
	protected class MyDataList extends SimplePagerView {

		public MyDataList(Context context, int tagPagerLayoutId) {
			super(context, tagPagerLayoutId);
		}
		
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			
			//如果未选择一个默认的 myhelp 选于中
			if(position == 1 && rg_type.getCheckedRadioButtonId() == -1 && userInfo != null ){ 
				rb_myhelp.setChecked(true);
			}
		}
		
		/**
		 * True when the tab strip is on its first page.
		 */
		public boolean isNonLeftView() {
			return (getTagLayout().getPostion() == 0);
		}
	}
	
	/**
	 * Registered in onCreateView for Constants.ACTION_USER_INFO; it reapplies the login state
	 * without waiting for onResume.
	 */
	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if(TextUtils.equals(action, Constants.ACTION_USER_INFO)){
				resetUserInfo();
			}
			
		}
	};
	
	/**
	 * The menu id passed to the action bar setup and matched in onMenuClick to call rightClick.
	 */
	private final int MENU_INFO=1;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(userInfoReceiver);
	}
	
}
