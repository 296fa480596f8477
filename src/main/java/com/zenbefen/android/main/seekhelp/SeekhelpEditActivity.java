/*
 * Lets the user compose a help post with text, up to three photos, an optional video or recorded
 * audio clip and an optional location, then uploads everything as one multipart POST. Captured or
 * picked photos come back through onActivityResult and are shrunk and re-saved as JPEG by
 * MySavePic, whose onPostExecute puts each one in the first free thumbnail slot and records its
 * path in pathMap and pathList. Submitting starts CThread, which builds a CustomMultipartEntity
 * from those paths and the text, sends it, and reports progress, success or failure to the
 * main-thread handler through message codes 0 to 3. CountingOutputStream wraps the request stream
 * so that each write feeds the running byte count back to the progress listener. isUploading is
 * set on submit and cleared by the handler's finishing messages, so a second submit is refused
 * while one is running.
 */
package com.zenbefen.android.main.seekhelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.loc.GPS;
import com.zenbefen.android.main.loc.OnGetLocation;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SeekhelpEditActivity extends BaseSimpleActivity {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * capture codes belong to the camera apps and the other two to the content pickers.
	 */
	private static final int VIDEO_CAPTURE_CODE = 12;
	private static final int IMAGE_CAPTURE_CODE = 11;
	private static final int IMAGE_CODE = 21;
	private static final int VIDEO_CODE = 22;

	/**
	 * Result code set just before finishing after a successful upload, so the calling screen can
	 * tell that a post was created.
	 */
	public static final int FROM_EDIT = 2049;
	
	@InjectByName
	private TextView submit_send_location_btn;
	@InjectByName
	private ImageView submit_send_location_img;
	@InjectByName
	private ImageView submit_send_video_img;
	@InjectByName
	private ImageView submit_send_camera_img;
	@InjectByName
	private ImageView submit_send_video_play_btn;
	@InjectByName
	private ImageView submit_send_audio_img;
	@InjectByName
	private View submit_send_video_layout;
	@InjectByName
	private EditText submit_send_content_tv;
	@InjectByName
	private LinearLayout submit_send_pic_layout;
	@InjectByName
	private LinearLayout submit_send_footer_layout;
	@InjectByName
	private LinearLayout submit_send_footer;
	@InjectByName
	private ImageView submit_send_pic_1;
	@InjectByName
	private ImageView submit_send_pic_2;
	@InjectByName
	private ImageView submit_send_pic_3;
	@InjectByName
	private ImageView submit_send_pic_4;
	@InjectByName
	private RecordButton submit_send_record_btn;
	@InjectByName
	private ScrollView submit_send_layout;
	@InjectByName
	private LinearLayout submit_send_location_layout;
	@InjectByName
	private LinearLayout send_progress_layout;
	@InjectByName
	private TextView send_progress_txt;
	@InjectByName
	private ProgressBar send_upload_bar;

	/**
	 * True once a location fix has filled latitude and longitude; onGetLocation uses it to choose
	 * between offering removal and requesting a new fix.
	 */
	private boolean location_is_add = false;
	/**
	 * Sent unchanged as form fields, so they stay empty strings when no location has been added.
	 */
	private String latitude = "";// 纬度
	private String longitude = "";// 经度

	/**
	 * Saved photo paths in the order they were added; choosePic refuses once it holds three, and
	 * CThread uploads each non-empty entry as a photos[] part.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	private LinearLayout.LayoutParams params;

	/**
	 * Only these three slots take photos; submit_send_pic_4 is kept for the video or audio
	 * thumbnail.
	 */
	private int[] imageIds = new int[] { R.id.submit_send_pic_1, R.id.submit_send_pic_2, R.id.submit_send_pic_3 };
	/**
	 * Maps a slot's view id to the file shown in it, so confirmDelete can remove exactly that path
	 * from pathList and free the slot.
	 */
	private SparseArray<String> pathMap = new SparseArray<String>();

	Cursor cursor;
	/**
	 * Empty means no attachment of that kind; chooseVideo refuses while either one is set.
	 */
	private String videoUrl = "";// 视频录像的路径
	private String audioUrl = "";// 录音的路径
	/**
	 * Shared by onActivityResult and MySavePic; MySavePic overwrites it with the newly saved JPEG
	 * path, or null on failure, and onPostExecute checks it.
	 */
	private String filepath;
	private String fileDir;

	private File dir;
	
	private final int MENU_SUBMIT = 1;
	/**
	 * Guards onSubmitAction against starting a second upload thread.
	 */
	private boolean isUploading = false;
	
	private int progressNum = 0;
	/**
	 * The layout is set before Injection.init, and initListener runs last because it uses the
	 * injected view fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seekhelp_edit);
		Injection.init(this);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.navbar_seekhelp_cancel_selector));
		actionBar.setTitle("我的发帖");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.addMenu(MENU_SUBMIT, getActionView(R.drawable.navbar_seekhelp_submit_selector));
		// Square thumbnail size; on a 1080-pixel-wide screen each side is 1080 / 5 = 216 pixels,
		// plus a 10-pixel margin on every side.
		params = new LinearLayout.LayoutParams(Variable.WIDTH / 5, Variable.WIDTH / 5);
		params.setMargins(10, 10, 10, 10);
		dir = new File(StorageUtils.getPath(this));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (dir != null) {
			// The recording file is named by the current time in milliseconds, and this path is
			// chosen once when the screen opens.
			submit_send_record_btn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
		}
		// Sets fileDir, which MySavePic needs before it can write any photo.
		changeFile();
		initListener();
	}

	/**
	 * The three photo slots and the media slot open a delete confirmation, the camera icon opens
	 * the photo source chooser, and the video and audio icons only show a not-available toast.
	 */
	private void initListener() {
		submit_send_location_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGetLocation();
			}
		});
		submit_send_camera_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				choosePic();
			}
		});

		submit_send_video_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomToast.showToast(mContext, "该功能暂未开放");
			}
		});
		submit_send_video_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDelete(R.id.submit_send_video_layout);
			}
		});
		submit_send_pic_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_1);
			}
		});
		submit_send_pic_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_2);
			}
		});
		submit_send_pic_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_3);
			}
		});

		submit_send_audio_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomToast.showToast(mContext, "该功能暂未开放");
			}
		});
		// After a recording the audio path is kept, the record button is hidden and the media slot
		// is shown with an audio image and no play button.
		submit_send_record_btn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				audioUrl = audioPath;
				submit_send_audio_img.setVisibility(View.VISIBLE);
				submit_send_record_btn.setVisibility(View.GONE);
				submit_send_video_layout.setVisibility(View.VISIBLE);
				submit_send_pic_4.setBackgroundResource(R.drawable.audio_2x);
				submit_send_video_play_btn.setVisibility(View.GONE);
			}
		});
		// Returning true marks the long press as handled, so no other long-click handling follows.
		submit_send_record_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}
	
	/**
	 * Submits on MENU_SUBMIT; every click, submit included, is then passed on to the base class.
	 */
	@Override
		public void onMenuClick(int mid, View v) {
			if(mid == MENU_SUBMIT){
				onSubmitAction();
			}
			super.onMenuClick(mid, v);
		}

	/**
	 * Works as a toggle: with a location present it asks to remove it, otherwise it requests a new
	 * fix.
	 */
	private void onGetLocation() {
		if (location_is_add) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage("确定要删除地址信息吗？");

			builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					latitude = "";
					longitude = "";
					submit_send_location_img.setImageResource(R.drawable.share_icon_location_off_2x);
					submit_send_location_btn.setText("插入位置");
					location_is_add = false;
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			// Locating needs a connection, so without one only a toast is shown.
			if (!Util.isConnected()) {
				CustomToast.showToast(mContext, getString(R.string.no_connection));
			} else {
				final Dialog dialog = ProgressDialog.show(mContext, null, "正在定位,请稍后...");
				// Tapping outside closes the progress dialog but does not cancel the GPS request,
				// whose callback still fills the fields later.
				dialog.setCanceledOnTouchOutside(true);
				GPS.request(new OnGetLocation() {
					@Override
					public void getLocation(BDLocation info) {
						dialog.dismiss();
						// The fix is also stored in the shared Variable.LNG and LAT, and the
						// button text is replaced by the address string.
						Variable.LNG=info.getLongitude()+"";
						Variable.LAT=info.getLatitude()+"";
						latitude = info.getLatitude() + "";
						longitude = info.getLongitude() + "";
						submit_send_location_btn.setText(info.getAddrStr());
						location_is_add = true;
					}
				});
			}
		}
	}

	private void choosePic() {
		// Three photos is the cap: with paths for slots one to three saved, a fourth tap only
		// shows the limit toast.
		if (pathList != null && pathList.size() >= 3) {
			CustomToast.showToast(mContext, "为保证上传效率，每次提交仅限3张图片");
		} else {
			AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("选择图片来源")
					.setItems(new String[] { "拍照", "选择文件" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case 0: {
								// 拍照
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// imgPath is static, so the capture path survives this activity
								// being recreated while the camera app is open, as long as the
								// process lives.
								imgPath = StorageUtils.getPath(MainApplication.getInstance())
										+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
								// With EXTRA_OUTPUT the camera writes the full image to that file,
								// which is why the IMAGE_CAPTURE_CODE branch reads imgPath rather
								// than the returned intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
								SeekhelpEditActivity.this.startActivityForResult(intent, IMAGE_CAPTURE_CODE);
								break;
							}
							// 选择文件的情况下操作
							case 1: {
								// Opens a content picker limited to images; the result arrives
								// under IMAGE_CODE.
								Intent intent = new Intent();
								/*
								 * 开启Pictures画面Type设定为image
								 */
								intent.setAction(Intent.ACTION_GET_CONTENT);
								/* 取得相片后返回本画面 */
								intent.setType("image/*");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, IMAGE_CODE);
								break;
							}
							default:
								break;
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();

		}
	}

	protected void chooseVideo() {
		// Only one streaming attachment is allowed, so this opens only while both videoUrl and
		// audioUrl are empty.
		if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)) {
			AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("选择图片来源")
					.setItems(new String[] { "录像", "选择文件" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case 0: {
								try {
									// 录像
									Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
									// In MediaStore a quality value of 1 asks the camera for high
									// quality rather than low.
									videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
									SeekhelpEditActivity.this.startActivityForResult(videoIntent, VIDEO_CAPTURE_CODE);
								} catch (Exception e) {
									CustomToast.showToast(mContext, "该设备没有相机");
								}
								break;
							}
							// 选择文件的情况下操作
							case 1: {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_GET_CONTENT);
								intent.setType("video/*");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, VIDEO_CODE);
								break;
							}
							default:
								break;
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();

		} else
			CustomToast.showToast(mContext, "为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
	}

	/**
	 * After confirmation the tapped view is hidden; for the media slot both URLs and its thumbnail
	 * are cleared, and for a photo slot its bitmap and saved path are dropped.
	 */
	private void confirmDelete(final int viewId) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		builder.setMessage("确定要删除选中的附件吗？");
		builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				findViewById(viewId).setVisibility(View.GONE);
				if (viewId == R.id.submit_send_video_layout) {
					audioUrl = "";
					videoUrl = "";
					((ImageView) findViewById(R.id.submit_send_pic_4)).setImageBitmap(null);
					dialog.dismiss();
				} else {
					((ImageView) findViewById(viewId)).setImageBitmap(null);
					// The path is looked up through pathMap before that entry is removed; removing
					// the entry then leaves the slot hidden and unmapped, so MySavePic can reuse
					// it.
					pathList.remove(pathMap.get(viewId));
					pathMap.remove(viewId);
					dialog.dismiss();
				}
			}
		});

		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Checks run in order: upload already in progress, then connectivity, then non-empty trimmed
	 * text; only when all pass does an upload start.
	 */
	private void onSubmitAction() {
		if(isUploading){
			CustomToast.showToast(mContext, "正在上传,请稍后...");
		}
		else{
			String content = submit_send_content_tv.getText().toString().trim();
			if (!Util.isConnected()) {
				CustomToast.showToast(mContext, getResources().getString(R.string.no_connection));
			} else if (TextUtils.isEmpty(content)) {
				CustomToast.showToast(mContext, "请输入报料内容");
			} else {
				//开始准备上传动画和数据
				new CThread().start();
				isUploading = true;
			}
		}
	}
		
	private static String imgPath;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = mContext.getContentResolver();
		Bitmap myphoto = null;
		// 处理返回的data,获取选择的图片的路径
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE: {
				// A camera photo is read back from imgPath, shrunk, and saved again as a new JPEG
				// by MySavePic.
				filepath = imgPath;
				myphoto = HandlerImage.getSmallBitmap(filepath);
				new MySavePic().execute(myphoto);
			}
				break;
			case VIDEO_CAPTURE_CODE: {
				// The _ID and DATA columns give the video's file path and its id, which is parsed
				// as a long to fetch the MINI_KIND thumbnail shown in the media slot with a play
				// button.
				if (null != data) {
					// 查询选择的视频信息
					String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
					Cursor cursor = resolver.query(data.getData(), proj, null, null, null);
					cursor.moveToFirst();
					String name = cursor.getString(cursor.getColumnIndex(proj[0]));
					videoUrl = cursor.getString(cursor.getColumnIndex(proj[1]));
					cursor.close();
					long videoId = Long.parseLong(name);
					Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					submit_send_video_layout.setVisibility(View.VISIBLE);
					submit_send_video_layout.setLayoutParams(params);
					submit_send_video_play_btn.setVisibility(View.VISIBLE);
					submit_send_pic_4.setImageBitmap(bitmap);
				}
			}
				break;
			case IMAGE_CODE: {
				if (null != data) {// 从相册中选择图片

					// With a content URI the file path comes from the DATA column; otherwise the
					// bitmap is taken from the intent's "data" extra.
					if (null != data.getData()) {
						try {
							Uri originalUri = data.getData(); // 获得图片的uri
							String[] proj = { MediaStore.Images.Media.DATA };
							// The cursor is closed in finally; on any exception the trace is
							// printed and myphoto stays null.
							cursor = resolver.query(originalUri, proj, null, null, null);
							// 将游标移至开头 ，这是必须有的啊，不然会异常，........
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(proj[0]);
							// 获取图片路径
							filepath = cursor.getString(columnIndex);
							myphoto = HandlerImage.getSmallBitmap(filepath);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (null != cursor) {
								cursor.close();
							}
						}
					} else {
						myphoto = (Bitmap) data.getExtras().get("data");
					}
				}
				new MySavePic().execute(myphoto);
			}
				break;
			case VIDEO_CODE: {
				// Handled the same way as a captured video: path from DATA, thumbnail from _ID.
				if (null != data) {
					// 查询选择的视频信息
					String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
					Cursor cursor = resolver.query(data.getData(), proj, null, null, null);
					cursor.moveToFirst();
					String name = cursor.getString(cursor.getColumnIndex(proj[0]));
					videoUrl = cursor.getString(cursor.getColumnIndex(proj[1]));
					cursor.close();
					long videoId = Long.parseLong(name);
					Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					submit_send_video_layout.setVisibility(View.VISIBLE);
					submit_send_video_layout.setLayoutParams(params);
					submit_send_video_play_btn.setVisibility(View.VISIBLE);
					submit_send_pic_4.setImageBitmap(bitmap);
				}
			}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Points fileDir at the app's storage directory and creates it if missing.
	 */
	private void changeFile() {
		fileDir = StorageUtils.getPath(MainApplication.getInstance());
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Compresses the bitmap to a JPEG at quality 80 in a new file under fileDir, then shows the
	 * result text as a toast and fills a photo slot on success.
	 */
	class MySavePic extends AsyncTask<Bitmap, String, String> {
		Bitmap bitmap = null;

		@Override
		protected String doInBackground(Bitmap... params) {
			bitmap = params[0];
			// Files are named with second resolution, so the yyyyMMddHHmmss pattern yields 14
			// digits plus .jpg; written here on the worker thread and read in onPostExecute on the
			// main thread.
			filepath = fileDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
			File file = new File(filepath);
			try {
				FileOutputStream fout = new FileOutputStream(file.getPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A null path makes onPostExecute skip the slot fill while still showing the
				// failure toast.
				filepath = null;
				return "处理失败";
			}
			return "处理成功";
		}

		@Override
		protected void onPostExecute(String result) {
			CustomToast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
			// Fills the first slot that is hidden and has no saved path, then stops, so one photo
			// takes one slot; with all three occupied nothing is added.
			for (int imgid : imageIds) {
				ImageView imageview = (ImageView) findViewById(imgid);
				if (imageview.getVisibility() == View.GONE && pathMap.get(imgid) == null
						&& !TextUtils.isEmpty(filepath)) {
					imageview.setImageBitmap(bitmap);
					imageview.setVisibility(View.VISIBLE);
					imageview.setLayoutParams(params);
					imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					pathMap.put(imgid, filepath);
					pathList.add(filepath);
					break;
				}
			}
		}
	}
	/**
	 * Set from the entity's content length before the request runs; the progress listener divides
	 * by it.
	 */
	private Long totalSize;
	/**
	 * Runs the upload off the main thread: it builds the URL with the access token, adds parts in
	 * the order video, photos, audio, content, title, latitude, longitude, posts them and reports
	 * back through handler.
	 */
	class CThread extends Thread{
		public HttpClient httpClient;
		@Override
		public void run() {
			try {
				httpClient = new DefaultHttpClient();
		        HttpContext httpContext = new BasicHttpContext();
		        String url = ConfigureUtils.getApiWithAppId("seekhelp","createHelp_url");
		        url+="&access_token="+UserContext.getToken();
		        HttpPost httpPost = new HttpPost(url);
		        CustomMultipartEntity multipartContent = new CustomMultipartEntity(
		                new CEntity.ProgressListener() {
		                    @Override
		                    public void transferred(long num) {
		                    	Message msg1 = new Message();
		                    	msg1.what = 2;
		                    	// Percent of the body written so far; 50,000 of 200,000 bytes
		                    	// gives 0.25 × 100 = 25.
		                    	msg1.arg1 = (int) (((float)num/ totalSize)*100);
		                    	handler.sendMessage(msg1);
		                    }
		                });
		        if(!TextUtils.isEmpty(videoUrl)){
		        	multipartContent.addPart("video[]", new FileBody(new File(videoUrl)));
				}
				ArrayList<File> files = new ArrayList<File>();   
				for (String photoPath:pathList) {
					if(!TextUtils.isEmpty(photoPath)){
					multipartContent.addPart("photos[]",new FileBody(new File(photoPath)));
					}
				}
				if(!TextUtils.isEmpty(audioUrl)){
		        	// A recorded audio file is sent under the same video[] part name as a video.
		        	multipartContent.addPart("video[]", new FileBody(new File(audioUrl)));
				}
				String content = submit_send_content_tv.getText().toString().trim();
				multipartContent.addPart("content", new StringBody(content,Charset.forName(HTTP.UTF_8)));
				// The title is the first 20 characters of the content; 35 characters give a
				// 20-character title, while 12 characters are used whole.
				multipartContent.addPart("title", new StringBody(content.substring(0,content.length()>20?20:content.length()),Charset.forName(HTTP.UTF_8)));
				multipartContent.addPart("latitude", new StringBody(latitude));
				multipartContent.addPart("longitude", new StringBody(longitude));
				// Measured after every part has been added and before sending, so the length
				// covers the whole body.
				totalSize = multipartContent.getContentLength();
				
		        httpPost.setEntity(multipartContent);
		        HttpResponse response = httpClient.execute(httpPost,httpContext);
				final  String serverResponse = EntityUtils.toString(response.getEntity());
				MLog.log("serverResponse:"+serverResponse);
				httpClient.getConnectionManager().shutdown();
				// Runs at once on this worker thread: a response containing both ErrorCode and
				// ErrorText is parsed and sent as code 3 with ErrorText, or ErrorCode when the
				// text is empty; any other response, or a JSON parse failure, is reported as
				// success with code 0.
				new CEntity.CompleteListener() {
					@Override
					public void complete() {
						if(!TextUtils.isEmpty(serverResponse) && serverResponse.contains("ErrorCode") && serverResponse.contains("ErrorText")){
							JSONObject obj = null;
							try {
								obj = new JSONObject(serverResponse);
								String msgContent = JsonUtil.parseJsonBykey(obj, "ErrorText");
								msgContent = TextUtils.isEmpty(msgContent)?JsonUtil.parseJsonBykey(obj, "ErrorCode"):msgContent;
								Message msg = new Message();
								msg.obj = msgContent;
								msg.what = 3;
								handler.sendMessage(msg);
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(0);//上传成功
					}
				}.complete();
				for (File file : files) {
					if(file.exists()){
						file.delete();
					}
				}
			} catch (Exception ex) {
				// Any failure while building, sending or reading the request is reported as code
				// 1.
				ex.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Created in a field initializer on the main thread, so with no Looper argument it handles
	 * messages on that thread and may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://上传成功
				// Code 0 hides the progress, sets FROM_EDIT as the result and closes the screen.
				progressNum = 0;
				send_progress_layout.setVisibility(View.GONE);
				CustomToast.showToast(mContext, "上传成功");
				isUploading = false;
				setResult(FROM_EDIT);
				goBack();
				break;
			case 1://上传失败
				progressNum = 0;
				send_progress_layout.setVisibility(View.GONE);
				CustomToast.showToast(mContext, "上传失败");
				isUploading = false;
				break;
			case 2://更改进度条状态
				// Code 2 shows the progress area and sets both the bar and the percent text from
				// arg1.
				progressNum = msg.arg1;
				send_progress_layout.setVisibility(View.VISIBLE);
				send_upload_bar.setProgress(progressNum);
				send_progress_txt.setText(progressNum+"%");
				break;
			case 3://服务器返回错误信息
				// Code 3 shows the server's message and also closes the screen, without setting a
				// result.
				progressNum = 0;
				send_progress_layout.setVisibility(View.GONE);
				CustomToast.showToast(mContext, (String)msg.obj);
				isUploading = false;
				goBack();
				break;
			}
		}
	};
	
	/**
	 * Wraps the output stream in writeTo so the progress listener sees bytes while HttpClient
	 * writes the body.
	 */
	class CustomMultipartEntity extends MultipartEntity {

		private final CEntity.ProgressListener listener;
		
		public CustomMultipartEntity(final CEntity.ProgressListener listener) {
			super();
			this.listener = listener;
		}
		
		public CustomMultipartEntity(final CEntity.ProgressListener listener, final HttpMultipartMode mode, final String boundary, 
				final Charset charset) {
			super(mode, boundary, charset);
			this.listener = listener;
		}

		public CustomMultipartEntity(final CEntity.ProgressListener listener, HttpMultipartMode mode) {
			super(mode);
			this.listener = listener;
		}
		
		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			super.writeTo(new CountingOutputStream(outstream, this.listener));
		}

	}

	/**
	 * Keeps a running total of bytes written and passes that cumulative total, not the size of
	 * each chunk, to the listener on every write.
	 */
	public static class CountingOutputStream extends FilterOutputStream {

		private final CEntity.ProgressListener listener;
		private Long transferred;

		public CountingOutputStream(final OutputStream out, final CEntity.ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0L;
		}
		
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// The block write goes straight to the wrapped stream instead of FilterOutputStream's
			// default byte-by-byte loop, so each chunk is written and counted once.
			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
	        out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
	/**
	 * Closing this screen always goes through finish.
	 */
	public void goBack() {
		finish();
	}
	
}
