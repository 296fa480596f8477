/*
 * Wide-picture card with title and brief; the picture spans the screen width at a fixed aspect
 * ratio. The four-argument init only finds the picture container, while the five-argument one also
 * applies the module's title and brief styling and card background. Both clear the row's own click
 * listener, and setData makes the picture the tap target, routed to the base onClick.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;

import net.tsz.afinal.FinalDb;

/**
 * 宽图
 */
public class ItemSys04 extends CssItem {

	private RelativeLayout pic_container;

	public ItemSys04() {
		this.latoutId = R.layout.item_sys_04;
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		ImageData imageData = mMapping.getImg(data);
		tv_title.setText(mMapping.getTitle(data));

		int width = Variable.WIDTH - Util.toDip(20);
		// Height is 0.533 of the width, for example a width of 1000 gives 533; the container and a
		// fresh LayoutParams for the picture both get this size.
		int height = (int) (width * 0.533);
		RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) pic_container.getLayoutParams();
		lpc.width = width;
		lpc.height = height;
		pic_container.setLayoutParams(lpc);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		iv_pic.setLayoutParams(lp);
		if (imageData != null) {
			String picUrl = Util.getImageUrlByWidthHeight(imageData.url, width, height);
			loader.displayImage(picUrl, iv_pic, options, mAfd);
		} else {
			loader.displayImage(null, iv_pic, options, mAfd);
		}
		tv_brief.setText(mMapping.getBrief(data));
		// Only the picture opens the detail, since init cleared the row's listener.
		iv_pic.setOnClickListener(this);
		setDataType();
	}

	@Override
	public void init(Context mContext, ViewDataMapping mapping, AnimateFirstDisplayListener mAfd, FinalDb mDb) {
		super.init(mContext, mapping, mAfd, mDb);
		pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
		holder.setOnClickListener(null);
	}

	/**
	 * Styled variant that does the same lookups as the four-argument init. It then sets title and
	 * brief styling from moduleData, passing as the second ConvertUtils argument 2 and 4 lines,
	 * sizes 44 and 36, and leading 3 and 2.
	 */
	public void init(Context mContext, ViewDataMapping mapping, AnimateFirstDisplayListener mAfd, FinalDb mDb,
			ModuleData moduleData) {
		super.init(mContext, mapping, mAfd, mDb);
		pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
		holder.setOnClickListener(null);

		// 主标题
		tv_title.setMaxLines(ConvertUtils.toInt(moduleData.getTitleLines(), 2));
		tv_title.setTextSize(ConvertUtils.toInt(moduleData.getTitleTextSize(), 44));
		tv_title.setTextColor(Util.parseColor(moduleData.getTitleColor()));
		tv_title.setLineSpacing(ConvertUtils.toFloat(moduleData.getTitleTextLeading(), 3), 1);

		// 描述
		tv_brief.setMaxLines(ConvertUtils.toInt(moduleData.getBriefLines(), 4));
		tv_brief.setTextSize(ConvertUtils.toInt(moduleData.getBriefTextSize(), 36));
		tv_brief.setLineSpacing(ConvertUtils.toFloat(moduleData.getBriefTextLeading(), 2), 1);
		tv_brief.setTextColor(Util.parseColor(moduleData.getBriefColor()));
		
		View bg = holder.findViewById(R.id.bg);
		// Rounded white drawable when the module asks for round corners, plain white otherwise.
		if (moduleData.isCardCornerIsRound()) {
			bg.setBackgroundResource(R.drawable.round_corners_white_bg);
		} else {
			bg.setBackgroundColor(Color.WHITE);
		}
	}
}
