/*
 * Lets the signed-in user change their nickname, password and avatar, posting each change to the
 * user API and storing the user record that comes back. onCreate binds the views and the storage
 * directory, and setData fills them from UserContext.getUser(), showing the password section only
 * for account types "m2o" and "shouji". The submit menu item runs submit, which validates the
 * fields and sends the nickname with the old and new passwords in one request. modifyAvatar lets
 * the user pick a gallery image or take a photo. onActivityResult turns the result into a bitmap
 * and a file path, shows the bitmap, starts the upload in changePhoto and saves a JPEG copy with
 * MySavePic. The fields filepath and imgPath and the shared ProgressDialog carry state between
 * these steps.
 */
package com.zenbefen.android.main.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.seekhelp.HandlerImage;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UserInfoEditActivity extends BaseSimpleActivity {
	private ImageView update_head_img;
	private EditText update_nick_et, update_pwd_et,
			update_repwd_et, update_old_pwd_et;
	private View user_update_pwd_layout;
	private UserInfo user;
	/**
	 * Menu id added in onCreate and matched in onMenuClick to run submit.
	 */
	private final int MENU_SUBMIT = 1;
	/**
	 * Request codes given to startActivityForResult by modifyAvatar and told apart in
	 * onActivityResult: IMAGE_CAPTURE_CODE for the camera, IMAGE_CODE for the gallery.
	 */
	private final static int IMAGE_CAPTURE_CODE = 12;
	private final static int IMAGE_CODE = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_edit_layout);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("修改资料");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.addMenu(MENU_SUBMIT,
				getActionView(R.drawable.navbar_seekhelp_submit_selector));

		update_head_img = (ImageView) findViewById(R.id.update_head_img);
		update_nick_et = (EditText) findViewById(R.id.update_nick_et);

		update_pwd_et = (EditText) findViewById(R.id.update_pwd_et);
		update_repwd_et = (EditText) findViewById(R.id.update_repwd_et);
		update_old_pwd_et = (EditText) findViewById(R.id.update_old_pwd_et);
		user_update_pwd_layout = findViewById(R.id.user_update_pwd_layout);
		// fileDir is the directory MySavePic writes its JPEG copy into, so it has to be set here
		// before any image result arrives.
		fileDir = StorageUtils.getPath(MainApplication.getInstance());
		setData();
	}

	private void setData() {
		// The avatar is loaded only when the record has one; otherwise the image view keeps its
		// layout default.
		this.user = UserContext.getUser();
		if (user.getAvatar() != null) {
			loader.displayImage(user.getAvatar().getUrl(), update_head_img);
		}
		update_nick_et.setText(user.getNick_name());
		// Only accounts of type "m2o" or "shouji" see the password section. For other types the
		// fields stay hidden and empty, so submit takes the nickname-only branch.
		if (TextUtils.equals("m2o", user.getType())
				|| TextUtils.equals("shouji", user.getType())) {
			user_update_pwd_layout.setVisibility(View.VISIBLE);
		} else {
			user_update_pwd_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		if (mid == MENU_SUBMIT) {
			submit();
		}
		super.onMenuClick(mid, v);
	}

	private void submit() {
		// Without a connection nothing is validated or sent.
		if (!Util.isConnected()) {
			CustomToast.showToast(mContext, R.string.no_connection);
			return;
		}

		// All four fields are trimmed, so a value of only spaces counts as empty.
		final String newName = update_nick_et.getText().toString().trim();
		final String newPwd = update_pwd_et.getText().toString().trim();
		String newRepwd = update_repwd_et.getText().toString().trim();
		final String oldPwd = update_old_pwd_et.getText().toString().trim();
		// Three outcomes: an empty nickname stops with a toast; three empty password fields send a
		// nickname-only update with empty password values; otherwise the password fields are
		// checked before the same request is sent.
		if (TextUtils.isEmpty(newName)) {
			CustomToast.showToast(mContext, "昵称不可为空");
		} else if (TextUtils.isEmpty(oldPwd) && TextUtils.isEmpty(newPwd)
				&& TextUtils.isEmpty(newRepwd)) {
			// The progress dialog goes into the shared field dialog so that the callbacks can
			// dismiss it.
			dialog = ProgressDialog.show(mContext, "正在修改...", "请您稍候");

			String url = ConfigureUtils.getApiWithAppId("user", "updateBaseinfo_url");
			AjaxParams params = new AjaxParams();
			params.put("access_token", UserContext.getToken());
			params.put("nick_name", newName);
			params.put("password", newPwd);
			params.put("old_password", oldPwd);

			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (!TextUtils.isEmpty(t)) {
						try {
							// An error reply is recognised because the text contains both
							// "ErrorCode" and "ErrorText", before any JSON parsing. ErrorText is
							// shown unless it is empty, starts with "0x" or reads "null", in which
							// case ErrorCode is shown instead. For example,
							// {"ErrorCode":"x1","ErrorText":"0x12"} shows "x1".
							if (t.contains("ErrorCode") && t.contains("ErrorText")) {
								JSONObject obj = new JSONObject(t);
								String error = JsonUtil.parseJsonBykey(obj,"ErrorText");
								if(TextUtils.isEmpty(error) || error.startsWith("0x") || error.equalsIgnoreCase("null")){
									error = JsonUtil.parseJsonBykey(obj,"ErrorCode");
								}
								CustomToast.showToast(mContext, error);
							} else {
								// Any other reply is taken as the updated user record. It is saved
								// and read back, and its access token is stored so later requests
								// use the token the server returned. A null user after saving
								// counts as failure, and the screen stays open.
								UserContext.save(t);
								UserInfo info = UserContext.getUser();
								if (info != null) {
									UserContext.saveToken(UserContext.getUser().getAccess_token());
									CustomToast.showToast(mContext, "修改成功");
									finish();
								} else {
									CustomToast.showToast(mContext, "修改失败");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					dialog.dismiss();
					ValidateHelper.showFailureError(mActivity, strMsg);
				}
			});
		} else {
			// In this branch at least one password field is non-empty, so the checks run in order:
			// old password, new password, repeat, then equality. For example, old "a", new "b" and
			// an empty repeat stop with the toast asking to enter the password again; new "b" with
			// repeat "c" stops with the mismatch toast.
			if (!TextUtils.isEmpty(oldPwd) || !TextUtils.isEmpty(newPwd)
					|| !TextUtils.isEmpty(newRepwd)) {
				if (TextUtils.isEmpty(oldPwd)) {
					CustomToast.showToast(mContext, "请输入你的原密码");
					return;
				} else if (TextUtils.isEmpty(newPwd)
						|| TextUtils.isEmpty(newRepwd)) {
					if (TextUtils.isEmpty(newPwd)) {
						CustomToast.showToast(mContext, "请输入要修改的密码");
					} else {
						CustomToast.showToast(mContext, "请再输入一次你要修改的密码");
					}

					return;
				} else if (!TextUtils.equals(newRepwd, newPwd)) {
					CustomToast.showToast(mContext, "两次输入的密码不一致");
					return;
				}

			}

			// Once the checks pass, the same request as in the nickname-only branch is sent, now
			// carrying the old and new passwords.
			dialog = ProgressDialog.show(mContext, "正在修改...", "请您稍候");

			String url = ConfigureUtils.getApiWithAppId("user", "updateBaseinfo_url");
			AjaxParams params = new AjaxParams();
			params.put("access_token", UserContext.getToken());
			params.put("nick_name", newName);
			params.put("password", newPwd);
			params.put("old_password", oldPwd);

			fh.post(url, params, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t, String url) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (!TextUtils.isEmpty(t)) {
						try {
							if (t.contains("ErrorCode") && t.contains("ErrorText")) {
								JSONObject obj = new JSONObject(t);
								String error = JsonUtil.parseJsonBykey(obj,"ErrorText");
								if(TextUtils.isEmpty(error) || error.startsWith("0x") || error.equalsIgnoreCase("null")){
									error = JsonUtil.parseJsonBykey(obj,"ErrorCode");
								}
								CustomToast.showToast(mContext, error);
							} else {
								UserContext.save(t);
								UserInfo info = UserContext.getUser();
								if (info != null) {
									UserContext.saveToken(UserContext.getUser().getAccess_token());
									CustomToast.showToast(mContext, "修改成功");
									finish();
								} else {
									CustomToast.showToast(mContext, "修改失败");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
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

	/**
	 * Offers two image sources: item 0 opens a content picker for any image type, and item 1
	 * starts the camera.
	 */
	public void modifyAvatar(View v) {
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("选择图片来源")
				.setItems(new String[] { "相册", "相机" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivityForResult(intent, IMAGE_CODE);
									break;
								case 1:
									intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The photo file is named from the storage path plus a
									// yyyyMMdd_HHmmss timestamp. imgPath keeps that name because
									// the camera writes the full image there through EXTRA_OUTPUT
									// and returns no path, and onActivityResult reads it back from
									// this field.
									imgPath = StorageUtils
											.getPath(MainApplication
													.getInstance())
											+ new SimpleDateFormat(
													"yyyyMMdd_HHmmss")
													.format(new Date())
											+ ".jpg";
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(imgPath)));
									startActivityForResult(intent,
											IMAGE_CAPTURE_CODE);
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	private Cursor cursor;
	/**
	 * filepath is the image file that changePhoto uploads; MySavePic later overwrites it with the
	 * path of its saved copy.
	 */
	private String filepath;
	private String fileDir;
	private String imgPath;
	/**
	 * A single progress dialog shared by submit and the avatar upload; each callback dismisses or
	 * cancels whatever this field holds at that moment.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		Bitmap bitmap = null;
		// A cancelled picker does nothing. Any OK result, even one with an unknown request code,
		// goes on to show the dialog and start the upload.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				filepath = imgPath;
				// The camera image is decoded from imgPath, where the camera was told to write it.
				bitmap = HandlerImage.getSmallBitmap(filepath);
				break;
			case IMAGE_CODE:
				filepath = null;
				if (data != null) {
					if (data.getData() != null) {
						try {
							Uri uri = data.getData();
							// The gallery Uri is turned into a file path through the MediaStore
							// DATA column. changePhoto needs that path, and the bitmap is decoded
							// from it. Any failure here is swallowed, which leaves bitmap unset; a
							// failed lookup leaves filepath null, so the upload reports its failure.
							String[] filePathColumns = { MediaStore.Images.Media.DATA };
							cursor = cr.query(uri, filePathColumns, null, null,
									null);
							cursor.moveToFirst();
							int columnIndex = cursor
									.getColumnIndex(filePathColumns[0]);
							filepath = cursor.getString(columnIndex);
							bitmap = HandlerImage.getSmallBitmap(filepath);
						} catch (Exception ex) {
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} else {
						// When the result carries no Uri, it falls back to the small thumbnail in
						// the "data" extra. In that case filepath stays null.
						bitmap = (Bitmap) data.getExtras().get("data");
					}
				}
				break;
			default:
				break;
			}

			// The dialog is shown before changePhoto, which cancels it on every exit path,
			// including the no-connection return.
			dialog = ProgressDialog.show(mContext, "正在上传...", "请您稍候");

			if (bitmap != null) {
				update_head_img.setImageBitmap(bitmap);
			}

			// changePhoto reads filepath before MySavePic reassigns it on a background thread.
			changePhoto(filepath);
			new MySavePic().execute(bitmap);
		}
	}

	/**
	 * Compresses the chosen bitmap to JPEG at quality 80 and writes it to fileDir under a
	 * yyyyMMddHHmmss name off the UI thread, returning a status string for success or failure.
	 */
	class MySavePic extends AsyncTask<Bitmap, String, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			Bitmap bitmap = params[0];
			String state = "";

			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String date = sDateFormat.format(new Date());// 当前时间
			filepath = fileDir + "/" + date + ".jpg";
			File file = new File(filepath);

			try {
				FileOutputStream fout = new FileOutputStream(file.getPath());
				// A null bitmap makes compress throw; the catch turns that into the failure
				// status.
				bitmap.compress(CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();

				state = "处理成功";
			} catch (Exception e) {
				e.printStackTrace();
				state = "处理失败";
			}

			return state;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Uploads the file at path as "avatar" together with the access token. The outer catch handles
	 * errors raised while building the request, such as a null path, by cancelling the dialog and
	 * showing the upload-failed toast.
	 */
	private void changePhoto(String path) {
		if (!Util.isConnected()) {
			dialog.cancel();
			CustomToast.showToast(mContext, R.string.no_connection);
			return;
		}

		try {
			AjaxParams params = new AjaxParams();
			params.put("access_token", UserContext.getToken());
			params.put("avatar", new File(path));

			String url = ConfigureUtils.getApiWithAppId("user", "editAvatar_url");
			fh.post(url, params, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					dialog.cancel();
					if (TextUtils.isEmpty(t)) {
						CustomToast.showToast(mContext, "上传失败");
					} else {
						try {
							// Unlike submit, this check prefers ErrorCode, falls back to
							// ErrorText, and shows a generic message when both are empty.
							if (t.contains("ErrorCode") && t.contains("ErrorText")) {
								JSONObject obj = new JSONObject(t);
								if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj,"ErrorCode"))) {
									CustomToast.showToast(mContext, JsonUtil.parseJsonBykey(obj,"ErrorCode"));
								} else if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj,"ErrorText"))) {
									CustomToast.showToast(mContext, JsonUtil.parseJsonBykey(obj,"ErrorText"));
								} else {
									CustomToast.showToast(mContext, "上传失败");
								}
							} else {
								// A successful reply stores the returned record and its token the
								// same way submit does, but the screen is not closed.
								UserContext.save(t);
								UserInfo info = UserContext.getUser();
								if (info != null) {
									UserContext.saveToken(UserContext.getUser().getAccess_token());
									CustomToast.showToast(mContext, "新头像已成功上传到服务器");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					dialog.cancel();
					CustomToast.showToast(mContext, "上传失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			dialog.cancel();
			CustomToast.showToast(mContext, "上传失败");
		}
	}
}
