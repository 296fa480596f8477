/*
 * Verifies a phone number with an SMS code, either to rebind the logged-in user's mobile or to
 * confirm a number before a password is set. On creation it starts a 60-second resend countdown
 * and asks the server to send a code. ok() then posts the typed code to a rebind endpoint or to a
 * verify endpoint, depending on the rebind extra. A successful rebind refreshes the stored user
 * profile before closing. A successful verify opens SettingPasswordActivity with the number and
 * code. The countdown runs on a Timer thread that decrements TIME and posts to a main-thread
 * Handler, which relabels or hides the countdown button.
 */
package com.zenbefen.android.main.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.lib.util.MLog;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneConfirmActivity extends BaseSimpleActivity {

	private TextView tel_confirm_tel_tv;
	private EditText tel_confirm_code_et;
	/**
	 * tel comes from the "tel" extra. verifyCode is re-read from the input on every ok() call and
	 * is sent by both bind() and register().
	 */
	private String tel = "", verifyCode = "";
	/**
	 * Read from the FLAG_REBIND extra, defaulting to false; it alone decides whether ok() calls
	 * bind() or register().
	 */
	private boolean isBind;
	private Button tel_confirm_send_time_btn, tel_confirm_send_btn;
	/**
	 * Seconds left on the resend countdown. The timer thread decrements it, the main thread resets
	 * it, and the handler reads it for the button label.
	 */
	private int TIME = 60;
	/**
	 * Replaced by a fresh Timer on each showTimeBtn() call; hideTimeBtn() cancels whichever one is
	 * current.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Shared by bind() and getUserInfo(): bind() leaves it showing on success so that
	 * getUserInfo() dismisses it once the profile arrives.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_confirm_layout);
		tel_confirm_tel_tv = (TextView) findViewById(R.id.tel_confirm_tel_tv);
		tel_confirm_code_et = (EditText) findViewById(R.id.tel_confirm_code_et);
		tel_confirm_send_time_btn = (Button) findViewById(R.id.tel_confirm_send_time_btn);
		tel_confirm_send_btn = (Button) findViewById(R.id.tel_confirm_send_btn);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("验证码");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		isBind = getIntent().getBooleanExtra(FLAG_REBIND, false);
		tel = getIntent().getStringExtra("tel");
		tel_confirm_tel_tv.setText("你的手机  " + tel);
		// The countdown is shown before the first request, so the resend button stays hidden while
		// that code is in flight.
		showTimeBtn();
		sendCodeAction();
	}

	/**
	 * PhoneInputActivity passes the literal "rebind", which has the same value, so both screens
	 * agree on this key.
	 */
	public static final String FLAG_REBIND = "rebind";

	/**
	 * Takes a View so it can serve as a click handler. Connectivity and a non-empty code are
	 * checked before any request is made.
	 */
	public void ok(View v) {
		verifyCode = tel_confirm_code_et.getText().toString().trim();
		if (!Util.isConnected()) {
			CustomToast.showToast(mContext, R.string.no_connection);
			return;
		}
		if (Util.isEmpty(verifyCode)) {
			CustomToast.showToast(mContext, "请输入验证码");
			return;
		}
		if (isBind) {
			bind();
		} else {
			register();
		}

	}

	/**
	 * Sends the device token, code, access token and new mobile. Success is judged only by whether
	 * the response body contains the new number. Otherwise an ErrorText from a body that looks
	 * like an error is shown, and a parse failure falls back to the generic failure toast.
	 */
	private void bind() {
		AjaxParams params = new AjaxParams();
		params.put("device_token", Util.getDeviceToken(mContext));
		params.put("verifycode", verifyCode);
		params.put("access_token", UserContext.getToken());
		params.put("new_mobile", tel);
		params.put("identifier",ConfigureUtils.app_id);

		String url = ConfigureUtils.getApiWithAppId("user", "resetMobile_url");

		dialog = ProgressDialog.show(mContext, "提示", "正在绑定");
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strMsg) {
				MLog.log("user:%0", t);

				// Prefixing "" turns a null body into "null", so contains() cannot throw. On
				// success the dialog stays open for getUserInfo().
				if (("" + t).contains(tel)) {
					getUserInfo();
				} else {
					dialog.dismiss();
					if (t.contains("ErrorCode") || t.contains("ErrorText")) {
						try {
							JSONObject json = new JSONObject(t);
							String text = JsonUtil.parseJsonBykey(json, "ErrorText");
							CustomToast.showToast(mContext, text);
						} catch (Exception e) {
							CustomToast.showToast(mContext, "绑定失败");
						}
					} else {
						CustomToast.showToast(mContext, "绑定失败");
					}
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				ValidateHelper.showFailureError(mActivity,strMsg);
			}

		});
	}

	/**
	 * GETs the profile with the token and member id in the query, using its own FinalHttp
	 * instance. An error-shaped body clears the stored user and broadcasts ACTION_USER_INFO; any
	 * other body is saved. Both cases close the screen, but an empty body leaves it open.
	 */
	protected void getUserInfo() {
		String url = ConfigureUtils.getApiWithAppId("user", "getInfo_url")
				+ "&access_token=" + UserContext.getToken() + "&member_id="
				+ UserContext.getUser().getMember_id();
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// The dialog is dismissed here because bind() left it showing.
				dialog.dismiss();
				if (!TextUtils.isEmpty(t)) {
					if (t.contains("ErrorCode")
							|| t.contains("ErrorText")) {
						UserContext.clear();
						sendBroadcast(new Intent(Constants.ACTION_USER_INFO));
					} else {
						UserContext.save(t);
					}

					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				ValidateHelper.showFailureError(mActivity,strMsg);
			}
		});
	}

	/**
	 * Posts the mobile and code to the verify endpoint and expects a JSON array. Only the "result"
	 * field of its first object is read.
	 */
	private void register() {
		AjaxParams params = new AjaxParams();
		params.put("mobile", tel);
		params.put("verifycode", verifyCode);
		params.put("identifier",ConfigureUtils.app_id);

		String url = ConfigureUtils.getApiWithAppId("user",
				"checkVerifycode_url");

		dialog = ProgressDialog.show(mContext, "提示", "正在注册");
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strMsg) {
				dialog.dismiss();
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONArray result = new JSONArray(t);
						if (!JsonUtil.parseJsonBykey(
								result.getJSONObject(0), "result").equals("0")) {
							Intent intent = new Intent(mContext,
									SettingPasswordActivity.class);
							intent.putExtra("tel", tel);
							intent.putExtra("code", verifyCode);
							// Passes along the forget flag that PhoneLoginActivity.forgetTel sets.
							intent.putExtra("forget", getIntent()
									.getBooleanExtra("forget", false));
							// Uses request code 1, so onActivityResult closes this screen once the
							// password step has stored a token.
							startActivityForResult(intent, 1);

						} else {
							CustomToast.showToast(mContext, "验证码输入不正确");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				ValidateHelper.showFailureError(mActivity,strMsg);
			}

		});
	}

	/**
	 * Restarts the countdown and requests another code, but only when the device is online.
	 */
	public void reSend(View v) {
		if (!Util.isConnected()) {
			CustomToast.showToast(mContext, R.string.no_connection);
			return;
		}
		showTimeBtn();
		sendCodeAction();
	}

	/**
	 * A body is treated as an error only when it contains both ErrorCode and ErrorText. Any other
	 * non-empty body counts as sent and shows nothing. Every error closes the screen: one specific
	 * code gets a fixed message, otherwise ErrorText is shown, or the code when the text is empty.
	 */
	private void sendCodeAction() {
		AjaxParams params = new AjaxParams();
		params.put("identifier",ConfigureUtils.app_id);
		params.put("mobile", tel);
		String url = ConfigureUtils.getApiWithAppId("user", "sendcode_url");
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strMsg) {
				if (!TextUtils.isEmpty(t)) {
					try {
						if (t.contains("ErrorCode")
								&& t.contains("ErrorText")) {
							JSONObject json = new JSONObject(t);
							String code = JsonUtil.parseJsonBykey(json, "ErrorCode");
							String text = JsonUtil.parseJsonBykey(json, "ErrorText");
							if ("0x0072".equals(code)) {
								CustomToast.showToast(mContext, "该号码异常，请使用其他渠道注册登录");
								finish();
							} else {
								if (!Util.isEmpty(text)) {
									CustomToast.showToast(mContext, text);
								} else if (!Util.isEmpty(code)) {
									CustomToast.showToast(mContext, code);
								}
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// On a network failure the countdown button is hidden and its timer stopped at once
				// so the user can retry.
				hideTimeBtn();
				ValidateHelper.showFailureError(mActivity,strMsg);
			}

		});
	}

	/**
	 * Scheduled with no delay and a 1000 ms period. For example, the first tick runs at once and
	 * makes TIME 59, labelled "(59)". After 59 more ticks TIME reaches 0, the timer cancels itself
	 * and posts what=0, which hides the countdown.
	 */
	private void showTimeBtn() {
		TIME = 60;
		tel_confirm_send_btn.setVisibility(View.GONE);
		tel_confirm_send_time_btn.setVisibility(View.VISIBLE);
		// The resend button's label is set ahead of time so it reads correctly when hideTimeBtn()
		// reveals it.
		tel_confirm_send_btn.setText("重新发送验证码");
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// run() executes on the Timer thread, where views must not be touched, so the
				// update is handed to the handler as a message.
				Message msg = new Message();
				TIME--;
				if (TIME == 0) {
					msg.what = 0;
					timer.cancel();
				} else {
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Also called on network failure. Timer.cancel() has no effect on a timer that is already
	 * cancelled, so the extra cancel after the self-cancel at zero is harmless.
	 */
	private void hideTimeBtn() {
		timer.cancel();
		TIME = 60;
		tel_confirm_send_btn.setVisibility(View.VISIBLE);
		tel_confirm_send_time_btn.setVisibility(View.GONE);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tel_confirm_send_time_btn.setText("重新发送验证码(" + TIME + ")");
				break;
			case 0:
				hideTimeBtn();
			default:
				break;
			}

		};
	};

	/**
	 * The request and result codes are ignored; the screen closes only when a login token is now
	 * stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!TextUtils.isEmpty(UserContext.getToken())) {
			finish();
		}
	}

}
