/*
 * Collects and checks a phone number, then sends the user to the next step. In rebind mode it goes
 * straight to PhoneConfirmActivity with the rebind flag and closes itself. Otherwise it asks the
 * server whether the number is already bound, then opens either the SMS verification screen or the
 * password login screen. It waits for a result so that it can close once a login token exists.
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
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;

public class PhoneInputActivity extends BaseSimpleActivity {
	private EditText tel_login_input_et;
	/**
	 * Read from the "rebind" extra and false by default; it selects between the direct rebind
	 * hand-off and the server check.
	 */
	private boolean isBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_input_layout);
		tel_login_input_et = (EditText) findViewById(R.id.tel_login_input_et);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("手机号登录");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		isBind = getIntent().getBooleanExtra("rebind", false);
	}

	/**
	 * Checks run in order: connectivity, then empty input, then CheckUtil.checkPHONE's format
	 * test. The first one that fails shows a toast and stops.
	 */
	public void login(View v) {
		String tel = tel_login_input_et.getText().toString().trim();
		if (!Util.isConnected()) {
			CustomToast.showToast(mContext, R.string.no_connection);
			return;
		}
		if (TextUtils.isEmpty(tel)) {
			CustomToast.showToast(mContext, "请输入手机号");
			return;
		}
		if (!CheckUtil.checkPHONE(tel)) {
			CustomToast.showToast(mContext, "手机号格式不正确");
			return;
		}
		if (isBind) {//重新绑定手机号
			Intent intent = new Intent(mActivity, PhoneConfirmActivity.class);
			intent.putExtra("tel", tel);
			intent.putExtra("rebind", true);
			startActivity(intent);
			// This screen finishes itself, so going back from the confirm screen skips past it.
			finish();
		} else {//登录
			final ProgressDialog dialog = ProgressDialog.show(mContext, "提示",
					"正在校验你的手机号");
			AjaxParams params = new AjaxParams();
			params.put("tel", tel);
			params.put("identifier",ConfigureUtils.app_id);
			String url = ConfigureUtils.getApiWithAppId("user",
					"checkMobileBind_url");
			fh.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String strMsg) {
					dialog.dismiss();
					try {
						JSONArray jsonArray = new JSONArray(t);
						String is_bind = JsonUtil.parseJsonBykey(
								jsonArray.getJSONObject(0), "is_bind");
						Intent intent;
						// An empty or "0" is_bind means the number is not yet bound and goes to
						// verification. Any other value, such as "1", goes to password login.
						if (TextUtils.isEmpty(is_bind) || "0".equals(is_bind)) {
							intent = new Intent(mContext,
									PhoneConfirmActivity.class);
						} else {
							intent = new Intent(mContext, PhoneLoginActivity.class);
						}
						intent.putExtra("tel", tel);
						// Uses request code 1, so onActivityResult runs when the opened screen
						// returns.
						PhoneInputActivity.this.startActivityForResult(intent, 1);
					} catch (Exception e) {
						CustomToast.showToast(mContext, "验证出错");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The screen closes only if the child flow stored a token; otherwise it stays open so the
		// user can try again.
		if (!TextUtils.isEmpty(UserContext.getToken())) {
			finish();
		}
	}
}
