/*
 * Thumbnail row with title and brief; the title is greyed once the item is read, and a tap records
 * the read.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.ReadedUtil;
import com.zenbefen.android.main.util.Util;

public class ItemSys01 extends CssItem {

	public ItemSys01() {
		latoutId = R.layout.item_sys_01;
		options =(ImageOption.def_50);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// After the base class starts navigation, a posted task greys the title and saves the read
		// mark to the database for this module id and item id.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				tv_title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
				ReadedUtil.saveReaded(mDb,  mMapping.getModuleid(mData), mMapping.getId(mData));
			}
		});

	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		tv_title.setText(mMapping.getTitle(mData));
		tv_brief.setText(mMapping.getBrief(mData));
		if (mMapping.getRead(mData)) {
			tv_title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
		} else {
			tv_title.setTextColor(0xFF333333);
		}
		// The view is sized, and the image URL requested, at the same 80 by 60 size from
		// Util.toDip, so the fetched picture matches its slot.
		int width=Util.toDip(80);
		int height=Util.toDip(60);
		ViewGroup.LayoutParams lp=iv_pic.getLayoutParams();
		lp.width=width;
		lp.height=height;
		iv_pic.setLayoutParams(lp);
		ImageData imageData = mMapping.getImg(data);
		if (imageData != null) {
			String url=Util.getImageUrlByWidthHeight(imageData.url, width, height);
			loader.displayImage(url, iv_pic, options, mAfd);
		} else {
			iv_pic.setImageResource(R.drawable.default_logo_50);
		}
		// Runs last because the base setData hid the type label.
		setDataType();
	}

}
