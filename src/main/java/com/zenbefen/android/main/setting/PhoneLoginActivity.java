/*
 * Logs in with the phone number passed as the "tel" extra and a typed password. The number is sent
 * as the member name, platform id and nick name, with login type "shouji". A success response is
 * stored as the current user, and its access token is saved before the screen closes. An error
 * response shows a message and reveals the forgot-password button, which opens
 * PhoneConfirmActivity in forget mode.
 */
package com.zenbefen.android.main.setting;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.zenbefen.android.main.util.ValidateHelper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PhoneLoginActivity extends BaseSimpleActivity {

	private EditText login_tel_pwd_et;
	/**
	 * This button is made visible after a failed login.
	 */
	private View login_tel_forgte_btn;
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_login_layout);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("手机号登录");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		login_tel_pwd_et = (EditText) findViewById(R.id.login_tel_pwd_et);
		login_tel_forgte_btn = findViewById(R.id.login_tel_forgte_btn);
		tel = getIntent().getStringExtra("tel");
	}

	public void login(View v) {
		// Appending "" turns the Editable into a String. The password is not trimmed, so spaces
		// count.
		String pwd = login_tel_pwd_et.getText() + "";
		if (TextUtils.isEmpty(pwd)) {
			CustomToast.showToast(mContext, "请输入密码");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("member_name", tel);
			params.put("identifier", ConfigureUtils.app_id);
			params.put("type", "shouji");
			params.put("platform_id", tel);
			params.put("nick_name", tel);
			params.put("password", pwd);
			final ProgressDialog dialog = ProgressDialog.show(mContext,
					"正在提交...", "请您稍候");
			String url = ConfigureUtils.getApiWithAppId("user", "login_url");

			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String strMsg) {
					dialog.dismiss();
					try {
						if (t.contains("ErrorCode")
								&& t.contains("ErrorText")) {
							JSONObject json = new JSONObject(t);
							String code = JsonUtil.parseJsonBykey(json, "ErrorCode");
							// An empty code, the text "null" or any code starting with "0x" is
							// replaced by ErrorText. For example, a code beginning with "0x" shows
							// the server's message rather than the code itself.
							if (TextUtils.isEmpty(code)
									|| "null".equals(code)
									|| code.startsWith("0x")) {
								code = JsonUtil.parseJsonBykey(json, "ErrorText");
							}
							CustomToast.showToast(mContext, code);
							login_tel_forgte_btn.setVisibility(View.VISIBLE);

						} else {
							// The whole body is saved first, then read back through getUser(). A
							// null user shows a failure toast and keeps the screen open.
							UserContext.save(t);
							UserInfo userInfo = UserContext.getUser();
							if (userInfo != null) {
								UserContext.saveToken(userInfo.getAccess_token());
								UserContext.saveLoginPlat("shouji");
								finish();
							} else {
								CustomToast.showToast(mContext, "登录失败");
							}
						}
					} catch (Exception e) {
						// Exceptions, such as contains() on a null body or a JSON parse failure,
						// are only printed; the dialog has already been dismissed.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					dialog.dismiss();
					ValidateHelper.showFailureError(mActivity,strMsg);
				}
			});
		}
	}

	/**
	 * Passes forget=true, which PhoneConfirmActivity forwards to the password screen, along with
	 * the same number, and then finishes itself.
	 */
	public void forgetTel(View v) {
		Intent intent = new Intent(mContext, PhoneConfirmActivity.class);
		intent.putExtra("forget", true);
		intent.putExtra("tel", tel);
		startActivityForResult(intent, 1);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!TextUtils.isEmpty(UserContext.getToken())) {
			finish();
		}
	}
}
