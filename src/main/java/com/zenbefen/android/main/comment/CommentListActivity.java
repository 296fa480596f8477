/*
 * Shows the comments of one content item in a pull-to-refresh list and opens the comment composer.
 * onCreate wires the views and reads the intent extras, and onStart attaches the listeners. Every
 * onResume reloads the first page after a short delay. All loading goes through loadCommentList,
 * which posts a delayed GET carrying the content id and an offset. On success the shared
 * commentList that the adapter reads is either replaced or extended. The list's empty view is
 * switched between the loading, failure and blank layouts to reflect the request state. Refresh
 * and retry restart at offset 0, while load-more uses the current list size as the offset.
 */
package com.zenbefen.android.main.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.CommentBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.lib.actionbar.HogeActionBar;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseSimpleActivity implements
		View.OnClickListener, IXListViewListener {
	public static final String TAG = "CommentListActivity";
	
	public static final String ID = "cid";//传值时上一个页面的key
	public static final String CMID = "cmid";//传值时的cmid的key
	public static final String MOD_ID = "mod_uniqueid";//传值时的mod_id的key
	public static final String APP_ID = "app_uniqueid";//传值时的app_id的key
	public static final String TITLE = "content_title";//传值时的title的key
	
	private String id;//传递过来的id
	private String cmid;//传递过来的cmid
	private String mod_id;//传递过来的mod_id
	private String app_id;//传递过来的app_id
	private String content_title;//传递过来的content_title
	
	private TextView commentImageView;
	private XListView commentListView;

	private View emptyView;
	
	private CommentListAdapter commentAdapter;

	private Handler mHandler = new Handler();
	/**
	 * This is the adapter's backing store: refresh clears and refills it, load-more appends to it,
	 * and its size is the next load-more offset.
	 */
	private List<CommentBean> commentList = Collections
			.synchronizedList(new LinkedList<CommentBean>());

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.comment_list_layout);
		actionBar.setTitle("查看评论");
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		
		init();
		initData();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case HogeActionBar.ACTIONBAR_ICON:
			this.finish();
			break;

		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, not only the first. Coming back from the
		// composer therefore reloads page one after a 5 ms delay.
		loadCommentList(5l, 0, false, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerListener();
	}

	// 初始化
	private void init() {
		commentImageView = (TextView) findViewById(R.id.comment_img);
		commentListView = (XListView) findViewById(R.id.comment_list);
		commentListView.init(0, 0,ConfigureUtils.navBarBackground);
		
		View view = new View(this);
		// This blank footer adds 50 density-scaled pixels of empty space below the last row.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) (50 * Variable.DESITY)));
		commentListView.addFooterView(view);
		emptyView = View.inflate(mContext, R.layout.empty, null);
		// The blank page has to sit in the list's parent view so that the list can toggle its
		// visibility when the adapter has no rows.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Variable.WIDTH, Variable.HEIGHT);
		((ViewGroup)commentListView.getParent()).addView(emptyView, lp);//添加空白页面
		// Starts with the failure layout as the empty view; loading swaps it for the request
		// layout, success swaps it for emptyView and failure sets it again.
		commentListView.setEmptyView(mLoadingFailureLayout);//设置加载失败样式

	}

	private void initData() {
		Intent it = getIntent();
		id = it.getStringExtra(ID);
		cmid = it.getStringExtra(CMID);
		mod_id = it.getStringExtra(MOD_ID);
		app_id = it.getStringExtra(APP_ID);
		content_title = it.getStringExtra(TITLE);
		commentAdapter = new CommentListAdapter();
		commentListView.setAdapter(commentAdapter);
		// Load-more stays off until a successful load returns a full page.
		commentListView.setPullLoadEnable(false);
	}

	private void registerListener() {
		commentListView.setXListViewListener(this);
		commentImageView.setOnClickListener(this);
		mLoadingFailureLayout.setOnClickListener( this);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param time
	 * @param offset
	 * @param append
	 * @param tag
	 */
	private void loadCommentList(long time, final int offset,
			final boolean append, int tag) {
		// The request is deferred by time milliseconds on the UI handler. The URL is built when
		// the runnable runs, so it uses the id set by then. The offset and append flags decide
		// whether the results replace the list or extend it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String url = ConfigureUtils.getApi("comment",
						"comment_url", "");
				url += "&id=" + id + "&offset=" + offset + "&appid="
						+ Constants.APP_ID + "&appkey=" + Constants.APP_KEY;

				fh.get(url, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Both other state layouts are hidden before the loading layout becomes
						// the empty view, so only one state shows while the list has no rows.
						mLoadingFailureLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						commentListView.setEmptyView(mRequestLayout);//设置loading样式
					}

					@Override
					public void onSuccess(String t, String url) {
						try {
							// Invalid data returns before any view state changes, which leaves the
							// loading layout as the empty view. The finally block still stops the
							// refresh and load-more indicators.
							if (!ValidateHelper.isValidData(
									mActivity, t))
								return;
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							commentListView.setEmptyView(emptyView);//显示空白页面
							List<CommentBean> temp = JsonUtil
									.getCommentBeanList(t);
							if (append) {
								commentList.addAll(temp);
							} else {
								// Refresh replaces the whole list, so rows from earlier pages do
								// not linger.
								commentList.clear();
								commentList.addAll(temp);
							}

							// Only a refresh updates the "last refreshed" time; appending a page
							// leaves it as it was.
							if (!append)
								commentListView.setRefreshTime(System
										.currentTimeMillis() + "");
							commentAdapter.notifyDataSetChanged();

							// 成功加载数据后如果返回的数据少于默认的count值，则认为没有更多数据，禁用上拉加载
							commentListView
									.setPullLoadEnable(temp.size() >= Variable.DEFAULT_COUNT);
						} catch (Exception e) {
						} finally {
							commentListView.stopLoadMore();
							commentListView.stopRefresh();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg, String url) {
						// On failure the error is shown, both indicators stop, and the failure
						// layout becomes the empty view. Clicking that layout retries through
						// onClick.
						ValidateHelper.showFailureError(
								mActivity, strMsg);
						commentListView.stopLoadMore();
						commentListView.stopRefresh();
						mRequestLayout.setVisibility(View.GONE);
						commentListView.setEmptyView(mLoadingFailureLayout);//设置加载失败样式
					}
				});
			}
		}, time);
	}

	static class ViewHolder {
		TextView author;
		TextView time;
		TextView content;
	}

	class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused: a new row is inflated only when there is none to recycle, and
			// the holder keeps its three TextViews to avoid repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentListActivity.this,
						R.layout.comment_item, null);
				holder.author = (TextView) convertView
						.findViewById(R.id.comment_author);
				holder.time = (TextView) convertView
						.findViewById(R.id.comment_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.comment_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommentBean bean = commentList.get(position);
			holder.author.setText(bean.getUserName());
			String time = Util.converTime(bean.getPubTime(),
					"yyyy-MM-dd HH:mm");
			time = time.trim();
			// Any formatted time whose trimmed text starts with "0" is shown as 刚刚 ("just now")
			// instead.
			if (time.startsWith("0")) {
				time = "刚刚";
			}
			holder.time.setText(time);
			holder.content.setText(bean.getContent());

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_img://弹出评论框界面
			Intent it = new Intent(CommentListActivity.this,
					CreateCommentActivity.class);
			// Without a cmid, the composer gets the content id, title, app id and module id. With
			// a cmid, only the cmid is sent.
			if(TextUtils.isEmpty(cmid)){
				it.putExtra(CreateCommentActivity.ID, id);
				it.putExtra(CreateCommentActivity.TITLE, content_title);
				it.putExtra(CreateCommentActivity.APP_ID, app_id);
				it.putExtra(CreateCommentActivity.MOD_ID, mod_id);
			}else{
				it.putExtra(CreateCommentActivity.CMID, cmid);
			}
			startActivity(it);
			break;
		case R.id.loading_failure_layout://点击重新刷新数据
			// A tap on the failure layout retries page one after 100 ms.
			loadCommentList(100l, 0, false, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadCommentList(100l, 0, false, 1);
	}

	@Override
	public void onLoadMore() {
		// The number of rows already shown is used as the offset. For example, with 20 rows loaded
		// it requests offset=20 and appends what comes back.
		loadCommentList(100l, commentList.size(), true, 1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (commentList != null) {
			commentList.clear();
		}
	}
}
