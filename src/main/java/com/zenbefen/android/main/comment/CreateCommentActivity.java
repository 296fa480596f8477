/*
 * A composer window that posts a new comment for the content id passed in the intent. onCreate
 * plays the slide-in animation, widens the window to the display width, reads the extras and wires
 * the close and submit buttons. On submit it checks connectivity and non-empty text, then disables
 * the submit button. It then UTF-8 encodes the text into a GET request with the app credentials
 * and, when present, the user's access token. The button comes back once the request answers. A
 * valid response shows a success or failure toast, depending on the returned state, and closes the
 * window.
 */
package com.zenbefen.android.main.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CreateCommentActivity extends Activity implements View.OnClickListener{
	public static final String TAG = "CreateCommentActivity";
	public static final String ID = "contentid";
	public static final String CONTENT = "content";
	public static final String CMID = "cmid";
	public static final String MOD_ID = "mod_uniqueid";//传值时的mod_id的key
	public static final String APP_ID = "app_uniqueid";//传值时的app_id的key
	public static final String TITLE = "content_title";//传值时的title的key
	
	private String content;// 传递过来的content
	private String id;//传递过来的id

	private ImageView mSubmitTv;//提交评论
	private EditText mContent;//评论内容
	
	private ImageView mCloseView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		setContentView(R.layout.create_comment_layout);
		setFullScreen();
		getIntentData();
		initViews();
	}
	
	/**
	 * 设置窗口宽度为屏幕宽度
	 */
	private void setFullScreen(){
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is set here; the height keeps whatever the layout and theme give it.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 获取前页面传过来的内容值、id
	 */
	private void getIntentData(){
		Intent it = getIntent();
		// Only content and contentid are read from the intent. On submit, content is overwritten
		// by the typed text.
		content = it.getStringExtra(CONTENT);
		id = it.getStringExtra(ID);
	}

	private void initViews() {
		mSubmitTv =  (ImageView)findViewById(R.id.comment_submit);
		mCloseView =  (ImageView)findViewById(R.id.share_close_btn);
		
		mCloseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mSubmitTv.setOnClickListener(this);
		mContent = (EditText)findViewById(R.id.comment_edit_input);
	}

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}
	
	/**
	 * Any touch that reaches the activity itself, meaning one not consumed by a child view, closes
	 * the window.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_submit:
			if(!Util.isConnected()){
				CustomToast.showToast(this, R.string.no_connection);
				return;
			}
			createComment();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 发表评论
	 */
	private void createComment(){
		content = mContent.getText().toString();
		if(TextUtils.isEmpty(content)){
			CustomToast.showToast(this, R.string.create_comment_content);
			return;
		}
		
		// This blocks double submits while the request is in flight. The finally block in
		// onSuccess and the onFailure handler turn the button back on.
		mSubmitTv.setClickable(false);
		try {
			content = Util.enCodeUtf8(mContent.getText().toString());
			String url =ConfigureUtils
					.getApi("comment", "addComment_url", "");
			// The encoded text is appended to the query string with the content id and app
			// credentials. The token is added only when the user has one.
			url += "&id=" + id + "&content=" + content + "&appid=" + Constants.APP_ID+"&appkey="+Constants.APP_KEY;
			if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
				url += "&access_token=" + Variable.SETTING_USER_TOKEN;
			}
			FinalHttp fh = Util.getFinalHttp();
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					super.onSuccess(t, url);
					try {
						if (!ValidateHelper.isValidData(CreateCommentActivity.this, t))
							return;
						// A state of -1 from JsonUtil.getCommentState counts as failure, and any
						// other value counts as success. Either way the window closes afterwards.
						if(JsonUtil.getCommentState(t) != -1){
							CustomToast.showToast(CreateCommentActivity.this, R.string.create_comment_success);
						}else{
							CustomToast.showToast(CreateCommentActivity.this, R.string.create_comment_fail);
						}
						goBack();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						mSubmitTv.setClickable(true);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					super.onFailure(t, strMsg, url);
					mSubmitTv.setClickable(true);
					ValidateHelper.showFailureError(CreateCommentActivity.this, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			// This is reached if UTF-8 encoding fails, in which case no request is sent.
			CustomToast.showToast(this, R.string.create_comment_error);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// This runs on each finish, including the close button and the touch handler, so those
		// paths close without an exit animation.
		overridePendingTransition(0, 0);
	}
}
