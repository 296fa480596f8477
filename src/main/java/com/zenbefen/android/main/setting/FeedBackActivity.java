/*
 * Shows a chat-style feedback screen: a fixed greeting row, then past feedback and its replies
 * fetched from the server, then any message the user sends. onCreate injects the views, styles the
 * action bar, installs DataAdapter and starts the list's first load, which calls back into
 * onLoadMore to fetch the history. Sending clears the input, swaps the send label for a spinner
 * and, 300 ms later, posts the text through submit. Each FeedBack row carries a reply flag: "1" is
 * drawn on the left with the app icon, and anything else on the right with the user's avatar.
 */
package com.zenbefen.android.main.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavo.lib.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.android.main.xlistview.XListView;
import com.lib.actionbar.HogeActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseSimpleActivity implements DataLoadListener{

	@InjectByName
	private View btn_send;

	@InjectByName
	private TextView tv_send;
	@InjectByName
	private ProgressBar p_progress;

	@InjectByName
	private EditText et_msg;

	@InjectByName
	private ListViewLayout listView;

	/**
	 * Read once in onCreate; if it is null or has no avatar, user rows fall back to a default
	 * icon.
	 */
	private UserInfo userInfo = null;

	public void showToast(String msg){
		CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void goBack() {
		finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zenbefen.android.app1958.R.layout.feedback_activity);
		Injection.init(this);
		// fh and loader are not declared here; they must be set before firstLoad, because
		// onLoadMore and submit both use fh and getView uses loader.
		fh = Util.getFinalHttp();
		loader=ImageLoader.getInstance();
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the text into a String before the field is cleared below. isEmpty rejects
				// only zero length, so text made only of spaces is still sent.
				final String msg = "" + et_msg.getText();
				if(TextUtils.isEmpty(msg)){
					showToast("请输入建议的内容");
				}else{
					et_msg.setText("");
					tv_send.setVisibility(View.GONE);
					p_progress.setVisibility(View.VISIBLE);
					// submit runs 300 ms later on this thread's looper. The button stays clickable
					// meanwhile; a second tap on the now-empty field only shows the toast.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							submit(msg);
						}
					}, 300);
				}
			}
		});


		actionBar.setBackgroundColor(Color.parseColor("#F8F9F8"));
		actionBar.setTitleColor(Color.BLACK);
		actionBar.setTitle("意见反馈");
		actionBar.setDividerColor(Color.parseColor("#cdcdcd"));
		actionBar.setActionView(com.zenbefen.android.app1958.R.drawable.btn_feedback_back_selector);


		userInfo = UserContext.getUser();

		// The list calls back into onLoadMore for loading; firstLoad is expected to trigger it.
		listView.setListLoadCall(this);
		listView.setAdapter(new DataAdapter(null));
		// The greeting is added before the first load so it stays the top row.
		addDefault();
		actionBar.showLoading();
		listView.firstLoad();
	}


	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
			// back button in the action bar
			case HogeActionBar.ACTIONBAR_ICON:
				goBack();
				break;
		}
	}

	/**
	 * The greeting uses reply "1" so it renders on the left. Load-more is disabled because the
	 * whole history arrives in one request.
	 */
	private void addDefault(){
		ArrayList<FeedBack> list = new ArrayList<FeedBack>();
		list.add(new FeedBack("我是 "+ ConfigureUtils.app_name+" 产品经理,有什么建议请发送给我.", "1"));
		listView.getAdapter().appendData(list);
		listView.showData(true);
		listView.setPullLoadEnable(false);
	}


	protected void submit(final String msg) {

		AjaxParams params = new AjaxParams();
		params.put("app_id", ConfigureUtils.app_id);
		params.put("client_type", ConfigureUtils.client_type);
		params.put("device_token", Util.getDeviceToken(this));
		params.put("program_version", Util.getVersionName(this));
		params.put("content", msg);
		params.put("system", Util.getSystem());
		params.put("types", Util.getTypes());
		// The contact field is always sent empty.
		params.put("contact", "");

		Util.log("" + params);

		String url = ConfigureUtils.getApi("feedback", "setFeedback_url", "");
		fh.post(url, params, new AjaxCallBack<String>() {

			public void onSuccess(String t, String strMsg) {
				// Returns early if the activity is closing, so views are not touched after finish.
				if (isFinishing()) {
					return;
				}
				try {
					JSONObject json = new JSONObject(t);
					String error = JsonUtil.parseJsonBykey(json, "error");
					// A response counts as success when parseJsonBykey returns an empty value for
					// "error".
					if (TextUtils.isEmpty(error)) {
						ArrayList<FeedBack> list = new ArrayList<FeedBack>();
						// Reply "0" puts the user's own message on the right side.
						list.add(new FeedBack(msg, "0"));
						listView.getAdapter().appendData(list);
						showToast("反馈成功,感谢你的参与!");
						listView.showData(true);
						XListView listView = FeedBackActivity.this.listView.getListView();
						// Scrolls to the last row so the new message is visible.
						listView.setSelection(listView.getCount() - 1);
					} else {
						showToast("操作失败:" + error);
					}

				} catch (Exception e) {
					// malformed response: just restore the send button below
				} finally {
					// Runs on every outcome, including unparsable JSON, so the send label always
					// comes back and the spinner is hidden.
					tv_send.setVisibility(View.VISIBLE);
					p_progress.setVisibility(View.GONE);
				}
			}

			public void onFailure(Throwable t, String strMsg) {
				if (isFinishing()) {
					return;
				}
				// An empty string takes showError's first branch, which shows the generic
				// connection-error text.
				showError("");
				tv_send.setVisibility(View.VISIBLE);
				p_progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		// On refresh, all rows are cleared and the greeting is re-added so it stays first.
		if(isRefresh){
			xListLayout.getAdapter().clearData();
			addDefault();
		}

		fh.get(ConfigureUtils.getFeedBackUrl(), new AjaxCallBack<String>() {

			public void onSuccess(String t, String strMsg) {
				if (isFinishing()) {
					return;
				}
				ArrayList<FeedBack> list = new ArrayList<FeedBack>();
				try {
					{
						// Expects a top-level JSON array. Each entry adds one user row ("0") and
						// then one left-side row per element of its "reply" array. For example, an
						// entry with 2 replies adds 3 rows.
						JSONArray jsonArray = new JSONArray(t);
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							FeedBack feedBack = new FeedBack();
							feedBack.setContent(JsonUtil.parseJsonBykey(json, "content"));
							feedBack.setTime(JsonUtil.parseJsonBykey(json, "create_time"));
							feedBack.setReply("0");
							list.add(feedBack);
							// A missing or non-array "reply" throws here and is caught for that
							// entry alone, so the entry's own row is kept and the loop goes on.
							try {

								JSONArray replays = json.getJSONArray("reply");
								for (int j = 0; j < replays.length(); j++) {
									JSONObject replayJSON = replays.getJSONObject(j);
									FeedBack rep = new FeedBack(JsonUtil.parseJsonBykey(replayJSON, "reply_content"), "1");
									list.add(rep);
								}
							}catch (Exception e){
								// entry has no replies
							}
						}

						// Appending happens only after the whole array parses; if parsing fails
						// partway, none of the parsed rows are shown.
						listView.getAdapter().appendData(list);
						xListLayout.setPullLoadEnable(false);
					}

				} catch (Exception e) {
					listView.showFailure();
				}finally {
					// Whatever the outcome, this hides the action-bar spinner and scrolls to the
					// bottom.
					actionBar.hideLoading();

					listView.showData(true);
					XListView listView = FeedBackActivity.this.listView.getListView();
					listView.setSelection(listView.getCount() - 1);
				}
			}

			public void onFailure(Throwable t, String strMsg) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(com.zenbefen.android.app1958.R.string.no_connection));
				} else {
					showError(strMsg);
				}
				actionBar.hideLoading();
			}
		});
	}

	/**
	 * An empty msg shows the generic error. A msg containing "error" is parsed as JSON and its
	 * "msg" value is shown, or the generic error if parsing fails. Any other text, such as
	 * "timeout", shows nothing.
	 */
	public void showError(String msg){
		if(TextUtils.isEmpty(msg))
			showToast(getString(com.zenbefen.android.app1958.R.string.error_connection));
		else if(msg.contains("error")){
			try {
				JSONObject errorJSON = new JSONObject(msg);
				showToast(JsonUtil.parseJsonBykey(errorJSON, "msg"));
			} catch (JSONException e) {
				showToast(getString(com.zenbefen.android.app1958.R.string.error_connection));
			}
		}
	}

	/**
	 * View holder stored as the row view's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public static class ItemView{
		public TextView tv_time;
		public TextView tv_left;
		public TextView tv_right;
		public View left;
		public View right;
		public RoundImageView left_icon;
		public RoundImageView right_icon;
	}

	/**
	 * Row model. Reply "1" marks the greeting and server replies, drawn on the left. The time
	 * comes from create_time but getView never displays it.
	 */
	public static class FeedBack{
		private String time;
		private String content;
		private String reply;
		public FeedBack(){

		}
		public FeedBack(String content,String reply){
			this.content = content;
			this.reply = reply;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getReply() {
			return reply;
		}
		public void setReply(String reply) {
			this.reply = reply;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}

	}
	private  class DataAdapter extends DataListAdapter{

		public DataAdapter(ItemViewCallBack itemViewCallBack) {
			super(itemViewCallBack);
		}
		/**
		 * One listener instance is shared by every avatar load in this adapter.
		 */
		private AnimateFirstDisplayListener listener=new AnimateFirstDisplayListener();
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView=null;
			// New rows are inflated and their child views cached. Recycled rows reuse the cached
			// holder from the tag.
			if(null==convertView){
				convertView=getLayoutInflater().inflate(com.zenbefen.android.app1958.R.layout.feedback_list_item, null);
				itemView=new ItemView();
				itemView.tv_time=(TextView)convertView.findViewById(com.zenbefen.android.app1958.R.id.tv_time);
				itemView.left =convertView.findViewById(R.id.left);
				itemView.right =convertView.findViewById(R.id.right);
				itemView.tv_left=(TextView)convertView.findViewById(com.zenbefen.android.app1958.R.id.tv_left);
				itemView.tv_right=(TextView)convertView.findViewById(com.zenbefen.android.app1958.R.id.tv_right);
				itemView.left_icon =(RoundImageView)convertView.findViewById(com.zenbefen.android.app1958.R.id.left_icon);
				itemView.right_icon =(RoundImageView)convertView.findViewById(com.zenbefen.android.app1958.R.id.right_icon);
				convertView.setTag(itemView);
			}else{
				itemView=(ItemView)convertView.getTag();
			}
			final FeedBack backBean= (FeedBack)getItem(position);
			// Both sides have their visibility set in each branch because a recycled row keeps the
			// state left by its previous item.
			if("1".equals(backBean.getReply())){
				itemView.left.setVisibility(View.VISIBLE);
				itemView.right.setVisibility(View.GONE);
				itemView.tv_left.setText(backBean.getContent());
				itemView.left_icon.setImageResource(io.vov.vitamio.R.drawable.ic_launcher);
			}else{
				itemView.left.setVisibility(View.GONE);
				itemView.right.setVisibility(View.VISIBLE);
				itemView.tv_right.setText(backBean.getContent());
				// Loads the avatar from its URL only when both the user and the avatar exist;
				// otherwise it sets the default drawable, which also replaces any image left on a
				// recycled row.
				if (userInfo!=null&&userInfo.getAvatar()!=null){
					loader.displayImage(userInfo.getAvatar().getUrl(),itemView.right_icon,listener);
				}else{
					itemView.right_icon.setImageResource(com.zenbefen.android.app1958.R.drawable.metro_default_icon);
				}
			}



			return convertView;
		}

	}
}
