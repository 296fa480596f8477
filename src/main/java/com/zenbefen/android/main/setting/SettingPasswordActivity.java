/*
 * Sets a password for a phone number whose number and verification code arrive as intent extras.
 * The ok handler checks connectivity and that both entries match. It then posts a registration
 * request, or, when the forget flag is set, a password reset followed by an automatic login with
 * the same password. A response body containing both ErrorCode and ErrorText becomes a toast.
 * Otherwise the returned user JSON is stored along with its token and the "shouji" login platform,
 * and the activity finishes. In the reset path one progress dialog stays open across both requests
 * and is dismissed by the login callback.
 */
package com.zenbefen.android.main.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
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

public class SettingPasswordActivity extends BaseSimpleActivity {

	/**
	 * Intent extra key; when true, ok resets an existing password instead of registering a new
	 * member.
	 */
	public static final String FLAG_FORGET = "forget";

	private EditText set_pwd_et;
	private EditText set_pwd_again_et;

	/**
	 * Verification code from the "code" extra and phone number from the "tel" extra; both are sent
	 * unchanged in every request below.
	 */
	private String code;
	private String tel;
	private boolean isForget;// 是否忘记密码

	/**
	 * Shared by all three requests: each show replaces the field, and a successful reset leaves it
	 * showing until login's callback dismisses it.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_password_setting);

		code = getIntent().getStringExtra("code");
		tel = getIntent().getStringExtra("tel");

		isForget = getIntent().getBooleanExtra(FLAG_FORGET, false);

		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);

		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("设置密码");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

		set_pwd_et = (EditText) findViewById(R.id.set_pwd_et);
		set_pwd_again_et = (EditText) findViewById(R.id.set_pwd_again_et);
	}

	/**
	 * 确定
	 * 
	 * @param v
	 */
	public void ok(View v) {
		// Both entries are trimmed before comparing and sending, so " ab " and "ab" count as a
		// match and the server receives "ab".
		String pwd = set_pwd_et.getText().toString().trim();
		String repwd = set_pwd_again_et.getText().toString().trim();
		// Connectivity is checked first, so when offline no validation message is shown and
		// nothing is cleared.
		if(!Util.isConnected()){
			CustomToast.showToast(mContext, R.string.no_connection);
		}else{
			if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(repwd)) {
				if (!pwd.equals(repwd)) {
					/* 密码输入不一致 */
					CustomToast.showToast(mContext, "两次密码没输入不一致，请重新输入");
					// On a mismatch both fields are emptied, so the user must retype both.
					set_pwd_et.setText("");
					set_pwd_again_et.setText("");
					return;
				}
				
				// 去设置密码
				if (isForget) {
					onResetPwdAction(pwd);
				} else {
					onRegistAction(pwd);
				}
			} else {
				CustomToast.showToast(mContext, "密码输入不能为空");
			}
		}
	}

	private void onRegistAction(final String pwd) {
		AjaxParams params = new AjaxParams();
		params.put("identifier", ConfigureUtils.app_id);
		params.put("member_name", tel);
		params.put("password", pwd);
		params.put("type", "shouji");
		// If encoding fails the exception is swallowed and type_name is simply left out of the
		// request.
		try {
			params.put("type_name", Util.enCodeUtf8("手机"));
		} catch (Exception e) {

		}
		params.put("mobile_verifycode", code);
		params.put("avatar", "");
		params.put("signature", "");

		dialog = ProgressDialog.show(mContext, "提示", "正在提交...");

		String url = ConfigureUtils.getApiWithAppId("user", "register_url");

		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				dialog.dismiss();
				try {
					// 对不同错误进行提示
					if (t.contains("ErrorCode") && t.contains("ErrorText")) {
						JSONObject obj = new JSONObject(t);
						String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
						// ErrorCode is preferred as the message, but ErrorText is used when the
						// code is empty, the literal "null", or starts with "0x"; e.g. ErrorCode
						// "0x0001" shows the ErrorText instead.
						if (TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x")) {
							error = JsonUtil.parseJsonBykey(obj, "ErrorText");
						}
						CustomToast.showToast(mContext, error);
					} else {
						// The body is saved and then read back; a null user means it did not yield
						// a user record, which is reported as a registration failure.
						UserContext.save(t);
						UserInfo userinfo = UserContext.getUser();
						if (userinfo != null) {
							UserContext.saveToken(userinfo.getAccess_token());
							UserContext.saveLoginPlat("shouji");
							finish();
						} else {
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

	/**
	 * The dialog is shown before the request is built; the reset call sends the code as
	 * verifycode, while registration uses mobile_verifycode.
	 */
	private void onResetPwdAction(final String pwd) {
		dialog = ProgressDialog.show(mContext, "提示", "正在提交...");
		AjaxParams params = new AjaxParams();
		params.put("identifier", ConfigureUtils.app_id);
		params.put("member_name", tel);
		params.put("password", pwd);
		params.put("verifycode", code);

		String url = ConfigureUtils.getApiWithAppId("user", "resetPassword_url");
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					if (t.contains("ErrorCode") && t.contains("ErrorText")) {
						// The dialog is dismissed here only on error, because on success it must
						// stay up for the login request.
						dialog.dismiss();
						JSONObject obj = new JSONObject(t);
						String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
						if (TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x")) {
							error = JsonUtil.parseJsonBykey(obj, "ErrorText");
						}
						CustomToast.showToast(mContext, error);
					} else {
						// Logs in with the new password so the user need not sign in again after a
						// reset.
						login(pwd);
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

	/**
	 * 设置密码后自动登陆
	 * 
	 * @param pwd
	 */
	private void login(final String pwd) {
		// On the reset path pwd has already passed ok's non-empty check.
		if (TextUtils.isEmpty(pwd)) {
			CustomToast.showToast(mContext, "请输入密码");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("identifier", ConfigureUtils.app_id);
			params.put("member_name", tel);
			params.put("type", "shouji");
			// The phone number doubles as member_name, platform_id and nick_name.
			params.put("platform_id", tel);
			params.put("password", pwd);
			try {
				params.put("type_name", Util.enCodeUtf8("手机"));
			} catch (Exception e) {
			}
			params.put("nick_name", tel);
			params.put("device_token", Util.getDeviceToken(mContext));
			String url = ConfigureUtils.getApiWithAppId("user", "login_url");

			fh.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String url) {
					// Dismisses the dialog opened by onResetPwdAction.
					dialog.dismiss();
					try {
						if (t.contains("ErrorCode") && t.contains("ErrorText")) {
							JSONObject obj = new JSONObject(t);
							String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							if (TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x")) {
								error = JsonUtil.parseJsonBykey(obj, "ErrorText");
							}
							CustomToast.showToast(mContext, error);
						} else {
							UserContext.save(t);
							UserInfo userinfo = UserContext.getUser();
							if (userinfo != null) {
								UserContext.saveToken(userinfo.getAccess_token());
								UserContext.saveLoginPlat("shouji");
								finish();
							} else {
								CustomToast.showToast(mContext, "登录失败");
							}
						}
					} catch (Exception e) {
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
