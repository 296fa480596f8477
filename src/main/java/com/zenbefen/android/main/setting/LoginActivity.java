/*
 * Shows a login screen with username and password fields and a server-supplied list of third-party
 * login platforms. onStart fetches that list, drops entries this build cannot handle, and shows
 * the rest through DataAdapter. Tapping an entry either opens phone input or asks ShareSDK to
 * authorize and fetch the user. onComplete then fetches the user again through a second listener
 * and posts the profile to the login API. A successful login stores the reply, the token and the
 * login platform in UserContext and closes the activity, and tempPlatInfoBean carries the tapped
 * entry from the click into these callbacks.
 */
package com.zenbefen.android.main.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.PlatInfoBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.lib.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginActivity extends BaseSimpleActivity implements PlatformActionListener {
	private EditText et_username;
	private EditText et_password;

	/**
	 * Created on the main thread in onCreate; the ShareSDK callbacks post their toasts and dialogs
	 * through it.
	 */
	private Handler mHandler;
	private ListView list_view;
	private DataAdapter adapter;
	/**
	 * Entry last tapped in the list; onComplete reads it for the request type and the qq nickname
	 * rule, and does nothing while it is null.
	 */
	private PlatInfoBean tempPlatInfoBean;
	/**
	 * Maps the server's mark to a list icon and a ShareSDK platform name; marks missing here are
	 * removed in loadData and rejected on click, and "shouji" has an empty name because phone
	 * login does not go through ShareSDK.
	 */
	private HashMap<String, LoginPlat> platIcons = new HashMap<String, LoginPlat>() {
		private static final long serialVersionUID = 1L;
		{
			put("qq", new LoginPlat(R.drawable.user_icon_qq_2x, QZone.NAME));
			put("sina", new LoginPlat(R.drawable.user_icon_weibo_2x, SinaWeibo.NAME));
			put("txweibo", new LoginPlat(R.drawable.user_icon_tencent_2x, TencentWeibo.NAME));
			put("shouji", new LoginPlat(R.drawable.user_icon_phone_2x, ""));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		setContentView(R.layout.user_login_plats);

		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("登录");
		actionBar.setActionView(getActionView(R.drawable.back_selector));

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		list_view = (ListView) findViewById(R.id.list_view);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				try {
					tempPlatInfoBean = LoginActivity.this.adapter.getItem(position);
					LoginPlat plat = platIcons.get(tempPlatInfoBean.getMark());
					// The mark has no entry in platIcons.
					if (plat == null) {
						CustomToast.showToast(mContext, "当前版本不支持此平台登录,请升级到最新版本");
					} else {
						if (TextUtils.equals("shouji", tempPlatInfoBean.getMark())) {
							// Phone login is handled by PhoneInputActivity; this screen closes
							// right after starting it.
							startActivityForResult(new Intent(mContext, PhoneInputActivity.class), 1);
							finish();
						} else {
							Platform platform = ShareUtils.getPlatform(mContext, plat.platname);
							MLog.log("platform:%0", platform);
							if (platform != null) {
								platform.setPlatformActionListener(LoginActivity.this);
								// Only the qq entry gets SSOSetting(false) before the user is
								// requested.
								if ("qq".equals(tempPlatInfoBean.getMark())) {
									// qq才走这个
									platform.SSOSetting(false);
								}
								// Starts authorization and the user fetch; the outcome arrives in
								// this activity's onComplete, onError or onCancel.
								platform.showUser(null);
							} else {
								CustomToast.showToast(mContext, "此平台无法授权");
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(mContext, "授权出错:" + e.getMessage());
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, and a tap on the failure layout retries the
		// same request.
		loadData();
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored; only a stored non-empty token decides whether to
		// switch to UserCenterActivity.
		if (!TextUtils.isEmpty(UserContext.getToken())) {
			finish();
			startActivity(new Intent(mActivity, UserCenterActivity.class));
		}
	}

	/**
	 * Returns false for the ten listed names and true for any other, null included.
	 */
	public static boolean canAuthorize(String name) {
		return !"Wechat".equals(name) && !"WechatMoments".equals(name) && !"WechatFavorite".equals(name)
				&& !"ShortMessage".equals(name) && !"Email".equals(name) && !"GooglePlus".equals(name)
				&& !"Pinterest".equals(name) && !"Yixin".equals(name) && !"YixinMoments".equals(name)
				&& !"Line".equals(name);
	}

	private void loadData() {
		// Shows only the loading layout until one of the callbacks below changes it.
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		list_view.setVisibility(View.GONE);

		String platsUrl = ConfigureUtils.getApiWithAppId("user", "getPlats_url");
		fh.get(platsUrl, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// When isValidData returns false, this callback changes no visibility.
				if (ValidateHelper.isValidData(mActivity, t)) {
					ArrayList<PlatInfoBean> items = JsonUtil.getPlatsList(t);
					int len = items.size();
					// Removes entries in place, stepping i and len back so the element that shifts
					// into slot i is checked next. Example: with [qq, x, sina] and x unmapped, x
					// is removed at i=1, i goes back to 0 and then forward to 1, len becomes 2,
					// and sina is checked at index 1.
					for (int i = 0; i < len; i++) {
						PlatInfoBean item = items.get(i);
						// The phone entry is kept without any platform lookup.
						if (!TextUtils.equals("shouji", item.getMark())) {
							LoginPlat plat = platIcons.get(item.getMark());
							if (plat == null) {
								items.remove(i);
								i--;
								len--;
							} else {
								// Mapped entries are also removed when ShareUtils returns no
								// platform for them.
								Platform platform = ShareUtils.getPlatform(mContext, plat.platname);
								if (platform == null) {
									items.remove(i);
									i--;
									len--;
								}
							}
						}
					}
					adapter = new DataAdapter(items);
					list_view.setAdapter(adapter);

					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					list_view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}

	// 注册
	public void register(View v) {
		startActivityForResult(new Intent(mContext, UserRegisterActivity.class), 1);
		finish();
	}

	// 登录
	public void login(View v) {
		// Empty username and empty password are each rejected with a toast before any request is
		// sent.
		final String username = this.et_username.getText().toString();
		String password = this.et_password.getText().toString();
		if (TextUtils.isEmpty(username)) {
			CustomToast.showToast(mContext, "请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			CustomToast.showToast(mContext, "请输入密码");
			return;
		}
		AjaxParams params = new AjaxParams();
		// Password login sends type "m2o" together with the push token and device id.
		params.put("identifier", ConfigureUtils.app_id);
		params.put("member_name", username);
		params.put("type", "m2o");
		params.put("password", password);
		params.put("device_token", ConfigureUtils.getPushToken());
		params.put("udid", Util.getUDID(mContext));
		String login_url = ConfigureUtils.getApiWithAppId("user", "login_url");
		final ProgressDialog dialog = ProgressDialog.show(mContext, "正在登录...", "请您稍候");
		fh.post(login_url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				dialog.dismiss();
				try {
					// An error reply is detected by both keys appearing anywhere in the raw text.
					// The ErrorCode value is shown unless it is empty, "null" or starts with "0x";
					// in those cases ErrorText is shown instead.
					if (t.contains("ErrorCode") && t.contains("ErrorText")) {
						JSONObject obj = new JSONObject(t);
						String msg = JsonUtil.parseJsonBykey(obj, "ErrorCode");
						if (TextUtils.isEmpty(msg) || "null".equals(msg) || msg.startsWith("0x")) {
							msg = JsonUtil.parseJsonBykey(obj, "ErrorText");
						}
						CustomToast.showToast(mContext, msg);
					} else {
						// The whole reply is saved first so that getUser can read the user out of
						// it; the token and the "shouji" login platform are stored only when a
						// user results.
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
					// Any exception, such as a reply that is not valid JSON, ends in the same
					// generic failure toast.
					CustomToast.showToast(mContext, "登录失败");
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
	 * View holder kept in each row view's tag, so recycled rows skip the findViewById calls.
	 */
	private class Item {
		public ImageView iv_icon;
		public TextView tv_name;
	}

	private class DataAdapter extends BaseAdapter {
		private ArrayList<PlatInfoBean> items;

		public DataAdapter(ArrayList<PlatInfoBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return items == null ? 0 : items.size();
		}

		@Override
		public PlatInfoBean getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are looked up by position through getItem.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item holder;
			if (convertView == null) {
				// Inflation happens only when no recycled view is passed in.
				convertView = getLayoutInflater().inflate(R.layout.user_login_plats_item, null);
				holder = new Item();
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (Item) convertView.getTag();
			}
			String mark = items.get(position).getMark();
			if (platIcons.containsKey(mark)) {
				holder.iv_icon.setImageResource(platIcons.get(mark).icon);
			} else {
				// Marks without an entry in platIcons get the default logo.
				holder.iv_icon.setImageResource(R.drawable.default_logo_50);
			}

			holder.tv_name.setText(items.get(position).getName());
			return convertView;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
		// Does nothing unless an entry was tapped first.
		if (tempPlatInfoBean != null) {
			// Moves the dialog and the second request onto the main thread through mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					CustomToast.showToast(mContext, "认证成功");
					final ProgressDialog dialog = ProgressDialog.show(mContext, "注册", "正在注册,请您稍候");
					// The dialog cannot be dismissed by the user; each inner callback dismisses
					// it.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					// Replaces this activity as listener, so the showUser call below reports to
					// this inner listener instead of to onComplete again.
					platform.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int action, Throwable t) {
							dialog.dismiss();
							try {
								// Removes the account of the platform stored as the last login
								// platform, which may differ from the one that just failed.
								String platname = UserContext.getLoginPlat();
								Platform temp = ShareSDK.getPlatform(mContext, platname);
								if (temp != null) {
									temp.removeAccount();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onComplete(Platform plat, int action, HashMap<String, Object> data) {
							// Uses getApi here, while password login builds its URL with
							// getApiWithAppId.
							String url = ConfigureUtils.getApi("user", "login_url", "");
							AjaxParams params = new AjaxParams();
							params.put("type", tempPlatInfoBean.getMark());
							params.put("identifier", ConfigureUtils.app_id);
							params.put("appid", Constants.APP_ID);
							params.put("appkey", Constants.APP_KEY);
							params.put("device_token", ConfigureUtils.getPushToken());
							params.put("udid", Util.getUDID(mContext));
							// Avatar, platform id and nickname come from the platform's stored
							// user data after the second fetch.
							params.put("avatar_url", plat.getDb().getUserIcon());
							params.put("platform_id", plat.getDb().getUserId());
							params.put("nick_name", plat.getDb().getUserName());
							// For qq the nickname is replaced by the one in res, the result of the
							// first showUser call.
							if (tempPlatInfoBean.getMark().equals("qq")) {
								// qq 取第一次授权返回的昵称
								params.put("nick_name", "" + res.get("nickname"));
							}

							fh.post(url, params, new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t, String url) {
									dialog.dismiss();
									// A reply counts only when isValidData accepts it and it does
									// not contain "ErrorText".
									if (ValidateHelper.isValidData(mActivity, t) && !t.contains("ErrorText")) {
										UserContext.save(t);
										// As in password login, a reply that yields no user is a failure.
										UserInfo userinfo = UserContext.getUser();
										if (userinfo == null) {
											CustomToast.showToast(mContext, "注册失败");
											return;
										}
										UserContext.saveToken(userinfo.getAccess_token());
										// Stores the ShareSDK platform name, while password login
										// stores "shouji".
										UserContext.saveLoginPlat(platform.getName());
										finish();
									} else {
										// A rejected reply clears whatever UserContext holds.
										UserContext.clear();
										CustomToast.showToast(mContext, "注册失败");
									}
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									dialog.dismiss();
									ValidateHelper.showFailureError(mActivity, strMsg);
								}
							});
						}

						@Override
						public void onCancel(Platform platform, int action) {
							dialog.dismiss();
						}
					});
					platform.showUser(null);
				}
			});
		}
	}

	@Override
	public void onError(Platform platform, int action, final Throwable t) {
		// Shows the error and removes the account of the stored last login platform on the main
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				CustomToast.showToast(mContext, "认证失败:" + t.getMessage());
				try {
					String platname = UserContext.getLoginPlat();
					Platform temp = ShareSDK.getPlatform(mContext, platname);
					if (temp != null) {
						temp.removeAccount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

}
