/*
 * Wide picture row with a title; the image height follows the screen width, and a play icon shows
 * for video items.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;

public class ItemSys02 extends CssItem {

	public ItemSys02() {
		latoutId = R.layout.item_sys_02;
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		ImageData imageData = mMapping.getImg(data);
		tv_title.setText(mMapping.getTitle(data));
		
		int width=Variable.WIDTH-Util.toDip(20);
		// Height is 0.482 of Variable.WIDTH, for example 520 for 1080. The width only shapes the
		// requested image URL, because the view's width stays as the layout gives it.
		int height=(int) (Variable.WIDTH*0.482);
		ViewGroup.LayoutParams lp=iv_pic.getLayoutParams();
		lp.height=height;
		iv_pic.setLayoutParams(lp);
		// Exact match on "vod", unlike the prefix check in setDataType.
		if ("vod".equals(mMapping.getModuleid(data))) {
			iv_play.setVisibility(View.VISIBLE);
		} else {
			iv_play.setVisibility(View.GONE);
		}
		// With no image, the placeholder replaces a recycled row's old picture.
		if (imageData != null) {
			String picUrl = Util.getImageUrlByWidthHeight(imageData.url, width, height);
			loader.displayImage(picUrl, iv_pic, options, mAfd);
		} else {
			loader.displayImage(null, iv_pic, options, mAfd);
		}
	}

}
