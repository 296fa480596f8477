/*
 * A dialog-style activity that posts a follow-up comment for the cid passed in the launching
 * intent. It sets the slide-in transition, widens the window, binds the views and reads cid. A
 * submit tap checks connectivity, then createComment() posts cid, content and the user token. A
 * response that passes ValidateHelper closes the screen; a non-failure state also sets result code
 * 400 for the caller.
 */
package com.zenbefen.android.main.seekhelp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SeekhelpCreateCommentActivity extends Activity implements View.OnClickListener{
	private ImageView mCloseView;
	private EditText mContent;
	private String cid;
	private ImageView mSubmitTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transition must be set before the content is laid out so that the window animates in
		// from the bottom.
		this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		setContentView(R.layout.create_comment_layout);
		setFullScreen();
		initViews();
		cid = getIntent().getStringExtra("cid");
	}
	
	/**
	 * Only the width is changed, to the screen width in Variable.WIDTH; the height keeps the
	 * theme's value.
	 */
	private void setFullScreen() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = Variable.WIDTH;
		getWindow().setAttributes(lp);
	}
	
	
	private void initViews() {
		((TextView)findViewById(R.id.share_title)).setText("写跟帖");
		mSubmitTv = (ImageView)findViewById(R.id.comment_submit);
		mCloseView = (ImageView)findViewById(R.id.share_close_btn );
		mCloseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitTv.setOnClickListener(this);
		mContent = (EditText)findViewById(R.id.comment_edit_input);
	}
	
	public void goBack(){
		finish();
		this.overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}
	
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
				CustomToast.showToast(this,R.string.no_connection);
			}else{
				createComment();
			}
			break;

		default:
			break;
		}
	}
	
	private void createComment(){
		String content = mContent.getText().toString();
		if(TextUtils.isEmpty(content)){
			CustomToast.showToast(this,R.string.create_comment_content);
		}else{
			// Disabled so a second tap cannot send a duplicate post while the request is in
			// flight. It is re-enabled in onSuccess's finally block and in onFailure.
			mSubmitTv.setClickable(false);
			try {
				String url = ConfigureUtils.getApiWithAppId("seekhelp","createComment_url");
				AjaxParams ap = new AjaxParams();
				ap.put("cid", cid);
				ap.put("content", content);
				ap.put("access_token", UserContext.getToken());
				FinalHttp fh = Util.getFinalHttp();
				fh.post(url, ap,new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t, String url) {
						try {
							// When validation fails, the screen stays open and the button becomes
							// usable again.
							if(ValidateHelper.isValidData(SeekhelpCreateCommentActivity.this, t)){
								int state = JsonUtil.getSeekhelpCommentState(t);
								// A state of -1 means the post failed; any other value counts as
								// success.
								if(state!=-1){
									CustomToast.showToast(SeekhelpCreateCommentActivity.this,R.string.create_comment_success);
									// Callers started for a result can check for 400 to refresh
									// their comment list.
									setResult(400);
								}else {
									CustomToast.showToast(SeekhelpCreateCommentActivity.this,R.string.create_comment_fail);
								}
								// The screen closes on both success and failure once the response
								// is valid.
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							mSubmitTv.setClickable(true);
						}
					}
					
					@Override
					public void onFailure(Throwable t, String strMsg,String url) {
						super.onFailure(t, strMsg,url);
						mSubmitTv.setClickable(true);
						ValidateHelper.showFailureError(SeekhelpCreateCommentActivity.this,strMsg);
					}
				});
			} catch (Exception e) {
				CustomToast.showToast(this,R.string.create_comment_error);
			}
		}
	}
}
