/*
 * Shows the stored user's avatar, nickname, member name, phone number and login type, and offers
 * links to edit the profile, rebind the phone, or log out. setData runs on every resume, so
 * changes made in the edit or rebind screens appear on return, and the screen closes when no user
 * is stored. The user's type string selects the label and badge, with any unrecognised type shown
 * as phone-number login. Logging out asks for confirmation, removes the ShareSDK account for the
 * saved platform, clears the stored user, broadcasts ACTION_USER_INFO and closes.
 */
package com.zenbefen.android.main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.util.ConfigureUtils;

public class UserCenterActivity extends BaseSimpleActivity {

	/**
	 * Reloaded from UserContext on each resume rather than kept from onCreate.
	 */
	private UserInfo user;

	private ImageView user_center_head_img;
	private ImageView user_center_mark_img;
	private TextView user_center_bind_tel_tv;
	private TextView user_center_name_tv;
	private TextView tv_memberid;
	private TextView user_center_mark_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_layout);

		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("用户中心");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

		user_center_head_img = (ImageView) findViewById(R.id.user_center_head_img);
		user_center_mark_img = (ImageView) findViewById(R.id.user_center_mark_img);
		user_center_bind_tel_tv = (TextView) findViewById(R.id.user_center_bind_tel_tv);
		user_center_name_tv = (TextView) findViewById(R.id.user_center_name_tv);
		tv_memberid = (TextView) findViewById(R.id.tv_memberid);
		user_center_mark_tv = (TextView) findViewById(R.id.user_center_mark_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setData();
	}

	private void setData() {
		user = UserContext.getUser();
		// With no stored user there is nothing to show, so the screen closes.
		if (user == null) {
			finish();
		} else {

			// The avatar is loaded only when present; otherwise the layout's default image stays.
			if (user.getAvatar() != null) {
				loader.displayImage(user.getAvatar().getUrl(), user_center_head_img);
			}
			user_center_name_tv.setText(user.getNick_name());// 昵称
			tv_memberid.setText("(ID: " + user.getMember_name() + " )");// 用户名ID

			// TextUtils.equals accepts null, so a null type matches none of the cases and falls
			// through to the phone-number label.
			if (TextUtils.equals(user.getType(), "sina")) {
				user_center_mark_tv.setText("通过新浪微博登录");
				user_center_mark_img.setImageResource(R.drawable.user_icon_info_weibo_2x);
			} else if (TextUtils.equals(user.getType(), "txweibo")) {
				user_center_mark_tv.setText("通过腾讯微博登录");
				user_center_mark_img.setImageResource(R.drawable.user_icon_info_tencent_2x);

			} else if (TextUtils.equals(user.getType(), "qq")) {
				user_center_mark_tv.setText("通过QQ登录");
				user_center_mark_img.setImageResource(R.drawable.user_icon_info_qq_2x);
			} else if (TextUtils.equals(user.getType(), "m2o")) {
				user_center_mark_tv.setText("普通注册登录");
				// A transparent color resource blanks the badge for login types that have no icon.
				user_center_mark_img.setImageResource(R.color.transparent);
			} else {
				user_center_mark_tv.setText("通过手机号码登录");
				user_center_mark_img.setImageResource(R.color.transparent);
			}

			// An empty mobile leaves the layout's existing text in place.
			if (!TextUtils.isEmpty(user.getMobile())) {
				user_center_bind_tel_tv.setText(user.getMobile());
			}
		}
	}

	/**
	 * 修改资料
	 * 
	 * @param v
	 */
	public void modifyInfo(View v) {
		startActivity(new Intent(mActivity, UserInfoEditActivity.class));
	}

	/**
	 * 绑定手机
	 * 
	 * @param v
	 */
	public void bindPhone(View v) {
		Intent intent = new Intent(mActivity, PhoneInputActivity.class);
		// Passes the boolean extra "rebind" as true to the phone input screen.
		intent.putExtra("rebind", true);
		startActivity(intent);
	}

	/**
	 * 退出登录
	 */
	public void logOff(View v) {
		MyDialog dialog = new MyDialog(mContext);
		dialog.setTitle("退出登录");
		dialog.setMessage("是否退出登录?");
		dialog.addButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a try so a ShareSDK failure cannot stop the local logout below; a null
				// platform is skipped.
				try {
					// Must be read before UserContext.clear, which runs after this block.
					String plat_name = UserContext.getLoginPlat();
					Platform p = ShareSDK.getPlatform(mContext, plat_name);
					if (p != null) {
						p.removeAccount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				UserContext.clear();
				CustomToast.showToast(mContext, "退出成功");
				// Notifies broadcast receivers of ACTION_USER_INFO that the user has logged out.
				sendBroadcast(new Intent(Constants.ACTION_USER_INFO));
				finish();
			}

		});
		dialog.addButton("取消", null);
		dialog.show();
	}

}
