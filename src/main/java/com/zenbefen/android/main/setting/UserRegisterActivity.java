/*
 * Registers a new account from a username and a password typed twice, then stores the returned
 * user and closes the screen. register validates the fields in order and posts them to the
 * register endpoint. The reply is either an error, shown as a toast, or a user record that is
 * saved along with its token and login platform.
 */
package com.zenbefen.android.main.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UserRegisterActivity extends BaseSimpleActivity {
	private EditText et_username, et_password, et_password_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_layout);
		
		//设置ActionBar
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("注册");
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_2 = (EditText) findViewById(R.id.et_password_2);
	}
	
	
	/**
	 * Checks run in order and stop at the first problem: username, password, confirmation, then
	 * equality. A mismatch also clears both password fields so they must be typed again. Values
	 * are not trimmed, so spaces count as input.
	 */
	public void register(View v){
		String username = et_username.getText().toString();
		String password = et_password.getText().toString();
		String password2 = et_password_2.getText().toString();
		if(TextUtils.isEmpty(username)){
			CustomToast.showToast(mContext, "请输入用户名");
		}else if(TextUtils.isEmpty(password)){
			CustomToast.showToast(mContext, "请输入密码");
		}else if(TextUtils.isEmpty(password2)){
			CustomToast.showToast(mContext, "请输入确认密码");
		}else if(!TextUtils.equals(password, password2)){
			CustomToast.showToast(mContext, "密码输入不一致");
			et_password.setText("");
			et_password_2.setText("");
		}else{
			// The username is sent as both member_name and nick_name, type is fixed to "m2o", and
			// the push token and device id are sent with the app id.
			AjaxParams params = new AjaxParams();
			params.put("identifier", ConfigureUtils.app_id);
			params.put("member_name", username);
			params.put("nick_name", username);
			params.put("password", password);
			params.put("type", "m2o");
			params.put("device_token", ConfigureUtils.getPushToken());
			params.put("udid", Util.getUDID(mContext));
		
			final ProgressDialog dialog = ProgressDialog.show(mContext, "正在注册...", "请您稍候");
			String url = ConfigureUtils.getApiWithAppId("user","register_url");
			fh.post(url, params, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t, String url) {
					dialog.dismiss();
					try {
						// Here ErrorCode is preferred; ErrorText is used instead when ErrorCode is
						// empty, reads "null" or starts with "0x".
						if (t.contains("ErrorCode") && t.contains("ErrorText")) {
							JSONObject obj = new JSONObject(t);
							String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							if(TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x")){
								error = JsonUtil.parseJsonBykey(obj, "ErrorText");
							}
							CustomToast.showToast(mContext, error);
						} else {
							// On success the record is saved, its token stored and the login
							// platform set to "shouji" before the screen closes. A null user after
							// saving shows the registration-failed toast.
							UserContext.save(t);
							UserInfo userInfo = UserContext.getUser();
							if(userInfo != null){
								UserContext.saveToken(userInfo.getAccess_token());
								UserContext.saveLoginPlat("shouji");
								finish();
							}else{
								CustomToast.showToast(mContext, "注册失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					dialog.dismiss();
					ValidateHelper.showFailureError(mActivity, strMsg);
				}
			});
		}
	}
}
