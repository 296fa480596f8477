/*
 * Base list row for operator-configured list styles. A subclass sets latoutId in its constructor,
 * then init inflates that layout and caches the child views it finds by id; any of these may be
 * null if the layout lacks that id. Each bind goes through setData, which stores the item in mData
 * and hides the type label and play icon. Subclasses call it first, fill their own views, and may
 * call setDataType to show the label again. onClick reads the same mData through the
 * ViewDataMapping to open the item's detail page.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;

/**
 * 运营配置列表通用
 */
public class CssItem extends ItemView implements View.OnClickListener {

	protected FinalDb mDb;

	protected ImageView iv_pic;

	protected TextView tv_title;

	protected TextView tv_type;

	protected TextView tv_brief;

	protected ImageView iv_play;

	protected ImageLoader loader = ImageLoader.getInstance();

	protected DisplayImageOptions options = ImageOption.def_50;

	/**
	 * Layout resource that init inflates; it must be assigned before init runs, as each subclass
	 * constructor here does.
	 */
	protected int latoutId;

	protected RelativeLayout item_layout;

	protected RelativeLayout pic_layout;

	protected View divider;

	protected AnimateFirstDisplayListener mAfd;

	protected ViewDataMapping mMapping;

	/**
	 * Item from the latest setData call; setDataType and onClick read it, so a reused row acts on
	 * the item it currently shows.
	 */
	protected Object mData;
	
	protected Context mContext;
	
	protected CssStyle mStyle;
	
	protected ImageView iv_pic_1;

	protected ImageView iv_pic_2;

	protected ImageView iv_pic_3;

	@Override
	public void init(Context mContext, ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb db) {
		this.mContext = mContext;
		mMapping = mapping;
		mAfd = afd;
		mDb = db;
		holder = LayoutInflater.from(mContext).inflate(latoutId, null);
		item_layout = (RelativeLayout) holder.findViewById(R.id.item_layout);
		divider = holder.findViewById(R.id.divider);
		iv_pic = (ImageView) holder.findViewById(R.id.iv_pic);
		
		iv_pic_1 = (ImageView) holder.findViewById(R.id.iv_pic_1);
		iv_pic_2 = (ImageView) holder.findViewById(R.id.iv_pic_2);
		iv_pic_3 = (ImageView) holder.findViewById(R.id.iv_pic_3);
		iv_play = (ImageView) holder.findViewById(R.id.iv_play);
		tv_title = (TextView) holder.findViewById(R.id.tv_title);
		tv_type = (TextView) holder.findViewById(R.id.tv_type);
		tv_brief = (TextView) holder.findViewById(R.id.tv_brief);
	}
	
	/**
	 * Runs the base init first so the views exist, then keeps the given CssStyle in mStyle.
	 */
	public void init(Context mContext, ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb db,CssStyle style) {
		init(mContext, mapping, afd, db);
		this.mStyle=style;
	}

	@Override
	public void setData(int position, Object data) {
		// Resets per-bind state so a reused row does not keep the previous item's type label or
		// play icon; subclasses turn them back on as needed.
		mData = data;
		if (tv_type != null) {
			tv_type.setVisibility(View.GONE);
		}
		if (iv_play != null) {
			iv_play.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the label from the module id prefix: a null id or a news prefix leaves the label
	 * hidden, and any other prefix shows it, with a fixed text for vod, vote, tuji and special.
	 */
	protected void setDataType() {
		if (tv_type != null) {
			tv_type.setVisibility(View.GONE);
			String bundle_id = mMapping.getModuleid(mData);
			if (bundle_id != null) {
				if (bundle_id.startsWith("news")) {
					tv_type.setText("");
				} else {
					tv_type.setVisibility(View.VISIBLE);
					if (bundle_id.startsWith("vod")) {
						tv_type.setText("视频");
					} else if (bundle_id.startsWith("vote")) {
						tv_type.setText("投票");
					} else if (bundle_id.startsWith("tuji")) {
						tv_type.setText("图集");
					} else if (bundle_id.startsWith("special")) {
						tv_type.setText("专题");
					}
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the detail page for the bound item with its id, title, module id, the owning
		// module's id and its outside link.
		ConfigureUtils.gotoDetail2(mContext, mMapping.getId(mData), mMapping.getTitle(mData),
				mMapping.getModuleid(mData), mMapping.getModuleData().getModule_id(),mMapping.getOutlink(mData));
	}

}
