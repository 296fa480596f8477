/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, starting
 * at the given position, with a "current/total" counter. Each page removes any query string from
 * its URL. It then looks for a cached copy in Variable.FILE_PATH, named by the MD5 of that URL
 * plus its extension, and downloads it there with FinalHttp if it is absent, updating a progress
 * view meanwhile. Once the file is on disk, initFile shows it in a GifView or a zoomable
 * PhotoView, and wires a long press to an action dialog and a tap to closing the viewer.
 */
package com.zenbefen.android.main.pub_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.ProgressView;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.zenbefen.android.widget.fimg.zoom.PhotoViewAttacher;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.MyViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ImageViewerActivity extends Activity {
	/**
	 * Set once in onCreate; the adapter and the page listener read it afterwards and assume it is
	 * non-empty.
	 */
	private String[] urls;
	private MyViewPager viewpager;
	private FinalHttp fhp;
	private Animation animation;
	private TextView tv_index;
	private View image_viewer_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An empty or missing list finishes the activity before any layout is set, and the return
		// keeps the rest of onCreate from running.
		urls = getIntent().getStringArrayExtra("urls");
		int position = getIntent().getIntExtra("position",0);
		if(urls == null || urls.length == 0){
			finish();
			return;
		}
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		image_viewer_layout = LayoutInflater.from(this).inflate(R.layout.image_viewer_layout, null);
		setContentView(image_viewer_layout);
		viewpager = (MyViewPager) findViewById(R.id.viewpager);
		tv_index = (TextView) findViewById(R.id.tv_index);
		
		// Scales from nothing to full size around the view's centre over 200 ms, and fillAfter
		// keeps the final scale.
		animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		fhp = Util.getFinalHttp();
		
		viewpager.setAdapter(new MyPhotoAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				tv_index.setText(String.valueOf(position+1)+"/"+urls.length);
			 }
		});
		// Set by hand because setCurrentItem on the page already shown does not fire
		// onPageSelected. The int addition runs before concatenation, so position 2 with 5 URLs
		// gives "3/5".
		tv_index.setText(position+1+"/"+urls.length);
		viewpager.setCurrentItem(position);
	}

	/**
	 * Shared tap-to-close listener for the page root and the GIF view.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
 
	/**
	 * One page per URL, each built on demand by instantiateItem; the returned view itself is the
	 * page key.
	 */
	public class MyPhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		private void initFile(final String picType,final String filePath,final String picUrl,PhotoView image_viewer_img,GifView image_viewer_gif){
			// The comparison is case-sensitive, so an extension of "GIF" takes the static-image
			// branch.
			if("gif".equals(picType)){
				image_viewer_gif.setVisibility(View.VISIBLE);
				try {
					// If the file cannot be opened, it falls back to decoding the same path as a
					// plain bitmap.
					image_viewer_gif.setGifImage(new FileInputStream(filePath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					image_viewer_gif.setImageBitmap(BitmapFactory.decodeFile(filePath));
				}
			}else{
				image_viewer_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(filePath))+"", image_viewer_img, ImageOption.def_trans);
			}
			
			// One listener serves both views, since only the one made visible receives touches.
			View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);
					String[] items = { "下载图片", "复制图片地址" };
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into items, so 0 is the first entry and 1 the
							// second.
							switch (which) {
							case 0:
								CustomToast.showToast(ImageViewerActivity.this, "图片已保存到 " + filePath);
								break;
							case 1://复制图片地址到粘贴板
								try
								{
									ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									// Copies the URL with its query string already removed, not
									// the original from the intent.
									cmb.setText(("" + picUrl).trim());
									CustomToast.showToast(ImageViewerActivity.this, "图片地址已复制");
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								break;

							default:
								break;
							}
						}
					});
					builder.create().show();
					// Returning true consumes the long press, so lifting the finger does not also
					// fire the tap that closes the viewer.
					return true;
				}
			};
			
			image_viewer_gif.setOnLongClickListener(longClickListener);
			image_viewer_img.setOnLongClickListener(longClickListener);
			
			image_viewer_gif.setOnClickListener(onclickListener);
			// PhotoView reports taps through its attacher's OnViewTapListener, so closing on tap
			// is wired there instead of through setOnClickListener.
			image_viewer_img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			Util.log("url:" + urls[position]);
			String tUrl = "" + urls[position];//去吊可能存在的问号后页的参数
			if(tUrl.contains("?")){
				tUrl = tUrl.substring(0, tUrl.lastIndexOf("?"));
			}
			
			final String picUrl =  tUrl;

			final View view = getLayoutInflater().inflate(R.layout.image_viewer_item, null);
			view.setOnClickListener(onclickListener);
			final ProgressView progressView = (ProgressView) view.findViewById(R.id.progressView);
			
			final PhotoView image_viewer_img = (PhotoView) view.findViewById(R.id.image_viewer_img);
			final GifView image_viewer_gif = (GifView) view.findViewById(R.id.image_viewer_gif);
			
			try
			{
				// Takes the text after the last dot, so ".../b.png" gives "png"; with no dot,
				// lastIndexOf is -1 and the whole URL becomes the type.
				final String picType = picUrl.substring(picUrl.lastIndexOf(".")+1);
				// URLs that differ only in their query string map to the same cache file.
				File file = new File(Variable.FILE_PATH, Util.md5(picUrl) + "." + picType);
				// A cached file skips the network and is shown at once.
				if(file.exists()){
					progressView.setVisibility(View.GONE);
					initFile(picType,file.getPath(),picUrl,image_viewer_img,image_viewer_gif);
				}else{
					MLog.log("img url:%0", picUrl);
					// The cache directory is created first so the download has somewhere to write.
					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					fhp.download(picUrl, file.getPath(), new AjaxCallBack<File>() {

						@Override
						public void onLoading(long count, long current) {
							// count is 0 when the length is unknown; no percentage can be shown then.
							if (count > 0) {
								// The multiplication runs in long before the division, so 512 of
								// 2048 bytes gives 100*512/2048 = 25 rather than 0.
								progressView.setProgress((int)(100*current/count));
							}
						}

						@Override
						public void onSuccess(File t, String url) {
							progressView.setVisibility(View.GONE);
							initFile(picType,t.getPath(),picUrl,image_viewer_img,image_viewer_gif);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							Toast.makeText(getApplicationContext(), "图片下载失败:" + strMsg, 1000).show();
							progressView.setVisibility(View.GONE);
						}
					});
				}
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "图片下载失败:" + e.getMessage(), 1000).show();
				progressView.setVisibility(View.GONE);
			}

			((ViewPager) collection).addView(view, 0);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes notifyDataSetChanged destroy and rebuild every page, not keep existing ones.
			return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	/**
	 * Read only by finish to decide whether deleteFailureFile runs.
	 */
	private boolean isLoadSuccess;
	@Override
	public void finish() {
		if(!isLoadSuccess){
			deleteFailureFile();
		}
		super.finish();
	}
	
	private void deleteFailureFile(){
	}
}
