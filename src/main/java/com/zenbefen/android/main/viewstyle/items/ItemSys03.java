/*
 * Row with title, brief and a tall picture, bound through the item_sys_04 layout.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.view.ViewGroup;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.util.Util;

/**
 * 带标题，简介
 *
 */
public class ItemSys03 extends CssItem{
	
	public ItemSys03() {
		latoutId = R.layout.item_sys_04;
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		tv_title.setText(mMapping.getTitle(mData));
		tv_brief.setText(mMapping.getBrief(mData));
		// The picture slot and the requested image are both Util.toDip(100) wide and
		// Util.toDip(150) tall, so the picture is portrait; a missing image falls back to the
		// placeholder.
		int width=Util.toDip(100);
		int height=Util.toDip(150);
		ViewGroup.LayoutParams lp = iv_pic.getLayoutParams();
		lp.width=width;
		lp.height=height;
		iv_pic.setLayoutParams(lp);
		ImageData imageData = mMapping.getImg(data);
		if (imageData != null) {
			String url=Util.getImageUrlByWidthHeight(imageData.url, width, height);
			loader.displayImage(url, iv_pic, options, mAfd);
		}else{
			iv_pic.setImageResource(R.drawable.default_logo_50);
		}
		setDataType();
	}

}
