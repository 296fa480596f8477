/*
 * A settings screen that lists home background images in a grid and lets the user choose one. It
 * fetches the remote list, puts an empty entry first for the built-in default, and binds
 * everything through DataAdapter. Tapping an image that is already downloaded makes its local path
 * the home background. Tapping one that is not downloaded saves it under Variable.FILE_PATH and
 * records the URL-to-file mapping without selecting it; a later tap finds the file and selects it.
 * _rectView holds the highlighted item so it can be cleared when another is chosen.
 */
package com.zenbefen.android.main.setting;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.BgItemView;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class BgManagerActivity extends BaseSimpleActivity{
	private GridView gridView;
	private DisplayImageOptions options = ImageOption.def_50;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bgmanager_layout);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("背景管理");
		// Both the success and failure callbacks hide this spinner.
		actionBar.showLoading();
		gridView = (GridView) findViewById(R.id.gridView);
		initData();
	}

	private void initData() {
		String url = ConfigureUtils.getHomeBgUrl();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				actionBar.hideLoading();
				// Skips binding when the activity is already closing, since the response can
				// arrive after the user has left.
				if(!isFinishing()){
					try {
						List<String> newBgs  = JsonUtil.getHomeBg(t);
						showData(newBgs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg ) {
				actionBar.hideLoading();
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}
	private List<String> bgUrls;
	private DataAdapter adapter;
	/**
	 * The empty string at index 0 stands for the built-in default, so remote URLs start at
	 * position 1.
	 */
	private void showData(List<String> newBgs){
		bgUrls = new ArrayList<String>();
		bgUrls.add("");
		bgUrls.addAll(newBgs);
		adapter = new DataAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final BgItemView itemView = (BgItemView) view;
				// Tapping the current choice does nothing.
				if(itemView.isSelect()){
					return;
				}
				if(position ==0){
					// An empty path means the default background. The adapter treats an empty
					// homePath as selecting slot 0.
					ConfigureUtils.setHomeBackground("");
					adapter.notifyDataSetChanged();
					if(_rectView!=null){
						_rectView.select( false);
					}
					itemView.select( true);
					_rectView = itemView;
					return;
				}
				final String furl = bgUrls.get(position);
				// The download target directory must exist before fh.download writes into it.
				File file = new File(Variable.FILE_PATH);
				if(!file.exists()){
					file.mkdirs();
				}
				String path = ConfigureUtils.findHomeBackground(furl);
				if(!TextUtils.isEmpty(path) && new File(path).exists()){
					ConfigureUtils.setHomeBackground(path);
					adapter.notifyDataSetChanged();
					if(_rectView!=null){
						_rectView.select( false);
					}
					itemView.select( true);
					_rectView = itemView;
				}else{
					// The file is named with the current millisecond count, so repeated downloads
					// do not overwrite each other.
					final String filePath = Variable.FILE_PATH + System.currentTimeMillis() + ".png";
					itemView.showLoading();
					
					String tempUrl = furl;
					// Concatenating with "" avoids a null dereference. A URL such as
					// "x.jpg!square" becomes "x.jpg!default568x2", so the larger variant is
					// downloaded instead of the square thumbnail.
					if((""+tempUrl).endsWith("!square")){
						tempUrl = tempUrl.replace("!square", "!default568x2");
					}
					MLog.log("teUrl:%0", tempUrl);
					fh.download(tempUrl, filePath, new AjaxCallBack<File>() {
						
						@Override
						public void onSuccess(File t, String url) {
							// Only the mapping and the downloaded mark are set here. The
							// background is applied when the user taps the item again.
							ConfigureUtils.mappingHomeBackground( furl,filePath);
							 itemView.hideLoading();
							 itemView.setDownload(true);
						}
						
						@Override
						public void onFailure(Throwable t, String strMsg) {
							itemView.hideLoading();
							CustomToast.showToast(mActivity, strMsg);
						}
					});
				}
			}
		});
	}
	
	/**
	 * The item view currently shown as selected, so it can be deselected when another item is
	 * picked.
	 */
	private BgItemView _rectView ;
	private class DataAdapter extends BaseAdapter{
		private Drawable defaultDrawable;
		private String homePath = "";
		public DataAdapter(){
			// homePath is the saved background path. It is compared against each item's local file
			// to decide which one to highlight.
			homePath = ConfigureUtils.getHomeBackground();
			try {
				defaultDrawable  = new BitmapDrawable(getResources(),getAssets().open("metro_default_bg.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		@Override
		public int getCount() {
			return bgUrls==null?0:bgUrls.size();
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Re-reads the saved path before redrawing so that highlights follow the new choice.
			homePath = ConfigureUtils.getHomeBackground();
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView ==null){
				// Reuses recycled views and creates a new BgItemView only when none is passed in.
				convertView = new BgItemView(mContext, null);
			}
			BgItemView rectView = (BgItemView) convertView;
			String url = bgUrls.get(position);
			String path = ConfigureUtils.findHomeBackground( url);
		
			if(position ==0){
				rectView.getImageView().setBackgroundDrawable(defaultDrawable);
				// Slot 0 is highlighted exactly when no custom background is saved.
				rectView.select( TextUtils.isEmpty(homePath));
				rectView.setDownload( true);
			}else{
				File file = new File(path);
				if(!TextUtils.isEmpty( path) && file.exists()){
					// A downloaded image is shown from its local file; otherwise the remote URL is
					// loaded and the item is marked as not downloaded.
					loader.displayImage(Uri.fromFile(file).toString(), rectView.getImageView(), options, animateFirstDisplayListener);
					rectView.select( homePath.equals(path));
					rectView.setDownload( true);
				}else{
					loader.displayImage(url, rectView.getImageView(), options, animateFirstDisplayListener);
					rectView.select( false);
					rectView.setDownload( false);
				}
			}
			// When no item has been recorded yet, such as on the first bind, the first selected
			// view found is recorded.
			if(rectView.isSelect() && _rectView ==null){
				_rectView = rectView;
			}
			return convertView;
		}
	}
}
