/*
 * Half-screen-wide picture tile with a title; its height follows the source image's aspect ratio.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;

/**
 * 半屏宽图片，高度按原图比例
 *
 */
public class ItemSys05 extends CssItem{
	
	/**
	 * Tile width, set to half of Variable.WIDTH when the item is built; height is recomputed on
	 * every bind.
	 */
	int width=0;
	int height;
	
	public ItemSys05(){
		latoutId = R.layout.item_sys_05;
		width = Variable.WIDTH/2;
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		tv_title.setText(mMapping.getTitle(mData));
		ImageData imageData = mMapping.getImg(data);
		int _width;
		int _height;
		if(imageData != null){
			_width = imageData.width;
			_height = imageData.height;
		}else{
			// A missing image is treated as square.
			_width = _height = width;
		}
		height = width;
		// Skips the division when the source width is zero or negative; for example, width 540 and
		// an 800 by 600 image give 540 * 600 / 800 = 405.
		if(_width > 0){
			height = width * _height /_width;
		}
		
		if ("vod".equals(mMapping.getModuleid(data))) {
			iv_play.setVisibility(View.VISIBLE);
		} else {
			iv_play.setVisibility(View.GONE);
		}
		
		ViewGroup.LayoutParams lp = iv_pic.getLayoutParams();
		lp.width = width;
		lp.height = height;
		iv_pic.setLayoutParams(lp);
		if (imageData != null) {
			loader.displayImage(Util.getImageUrlByWidthHeight(imageData.url, width, height), iv_pic, options, mAfd);
		}else {
			iv_pic.setImageResource(R.drawable.default_logo_50);
		}
	}
	

}
