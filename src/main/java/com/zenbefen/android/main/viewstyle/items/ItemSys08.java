/*
 * Renders a list row with a title, one picture, an author label and a source label, with no
 * buttons. The five-argument init stores the ModuleData, runs the four-argument init to find the
 * views, then styles the text and sizes the picture as ItemSys07 does. setData decides per row
 * whether author and source appear, using both the module flags and whether the row's text is
 * empty. It hides the extra container when neither label is shown.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;

import net.tsz.afinal.FinalDb;

public class ItemSys08 extends CssItem{

	private int width,height;
	private RelativeLayout pic_container;
	private TextView tv_author,tv_from;
	private View extra;
	/**
	 * setData reads the visibility flags from here, so the five-argument init must have run before
	 * any setData call.
	 */
	private ModuleData moduleData;
	public ItemSys08() {
		super();
		latoutId=R.layout.item_sys_08;
	}
	@Override
	public void init(Context context, ViewDataMapping mapping,
			AnimateFirstDisplayListener afd,FinalDb db) {
		super.init(context, mapping, afd,db);
		
		pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
		tv_author = (TextView) holder.findViewById(R.id.tv_author);
		tv_from = (TextView) holder.findViewById(R.id.tv_from);
		extra = holder.findViewById(R.id.extra);
		
		holder.setOnClickListener(this);
	}
	
	
	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		ImageData imageData=mMapping.getImg(data);
		tv_title.setText(mMapping.getTitle(data));
		if(imageData!=null){
			// width and height come from the five-argument init and give the server the view's
			// pixel size.
			String picUrl = Util.getImageUrlByWidthHeight(imageData.url, this.width, this.height);
			loader.displayImage(picUrl,iv_pic,options,mAfd);
		}else{
			// Without an image the row shows the default drawable.
			iv_pic.setImageResource(R.drawable.default_logo_50);
		}
		
		String author = mMapping.getPublish_user(data);
		String from = mMapping.getSource(data);
		// Becomes true if either label ends up visible; it decides whether the extra container is
		// shown.
		boolean isShow = false;
		// A label needs both its module flag and non-empty text. For example, with the author flag
		// on but an empty author, the author label is hidden.
		if (ConvertUtils.toBoolean(moduleData.getAuthorVisible()) && !TextUtils.isEmpty(author)) {
			tv_author.setVisibility(View.VISIBLE);
			tv_author.setText(author);
			isShow = true;
		}else {
			tv_author.setVisibility(View.GONE);
		}
		if (ConvertUtils.toBoolean(moduleData.getSourceVisible()) && !TextUtils.isEmpty(from)) {
			tv_from.setVisibility(View.VISIBLE);
			tv_from.setText(from);
			isShow = true;
		}else {
			tv_from.setVisibility(View.GONE);
		}
		
		// If the author is hidden and the source flag is off, both labels are gone and extra is
		// hidden too, so no empty strip is left.
		extra.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	public void init(Context context, ViewDataMapping mapping,
			AnimateFirstDisplayListener afd,FinalDb db, ModuleData moduleData) {
		// Stored before delegating so the field is already set when any later setData runs.
		this.moduleData = moduleData;
		init(context, mapping, afd, db);
		tv_title.setMaxLines(ConvertUtils.toInt(moduleData.getTitleLines(), 2));
		tv_title.setTextSize(ConvertUtils.toInt(moduleData.getTitleTextSize(), 44));
		tv_title.setTextColor(Util.parseColor(moduleData.getTitleColor()));
		tv_title.setLineSpacing(ConvertUtils.toFloat(moduleData.getTitleTextLeading(), 3), 1);
		
		tv_from.setTextColor(Util.parseColor(moduleData.getSourceTextColor()));
		tv_from.setTextSize(ConvertUtils.toInt(moduleData.getSourceTextSize(), 16));
		
		tv_author.setTextColor(Util.parseColor(moduleData.getAuthorTextColor()));
		tv_author.setTextSize(ConvertUtils.toInt(moduleData.getAuthorTextSize(), 16));

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
		
		// The configured item height, default 150, is scaled by Util.parseSize320. width and
		// height below are then the size asked of the image server.
		lp.height = Util.parseSize320(ConvertUtils.toInt(moduleData.getItemHeight(), 150));
		iv_pic.setLayoutParams(lp);
		width = Variable.WIDTH - Util.toDip(20);
		height = lp.height;
	}
}
