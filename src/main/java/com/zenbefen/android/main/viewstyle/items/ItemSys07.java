/*
 * Renders one list row with a title, one picture, an author label, a source label, and comment and
 * share buttons. The five-argument init calls the four-argument init first, which finds the child
 * views and wires the click listeners. It then styles the text from ModuleData, fixes the picture
 * height and records the width and height used to request the image. setData fills the row and
 * shows the comment button only for rows whose comment flag is "1". The button listeners read the
 * row through mData.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.lib.util.MLog;

import net.tsz.afinal.FinalDb;

public class ItemSys07 extends CssItem{

	/**
	 * Pixel size asked of the image server in setData; only the five-argument init sets it, so it
	 * stays 0 if just the four-argument init runs.
	 */
	private int width,height;
	private RelativeLayout pic_container;
	private TextView tv_author,tv_from;
	private ImageView btn_comment,btn_share;
	public ItemSys07() {
		super();
		latoutId=R.layout.item_sys_07;
	}
	@Override
	public void init(Context context, ViewDataMapping mapping,
			AnimateFirstDisplayListener afd,FinalDb db) {
		super.init(context, mapping, afd,db);
		
		pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
		tv_author = (TextView) holder.findViewById(R.id.tv_author);
		tv_from = (TextView) holder.findViewById(R.id.tv_from);
		btn_comment = (ImageView) holder.findViewById(R.id.btn_comment);
		btn_share = (ImageView) holder.findViewById(R.id.btn_share);	
		
		// A tap on the whole row goes to the onClick of this item itself, separate from the two
		// button listeners below.
		holder.setOnClickListener(this);
		
		btn_share.setOnClickListener(shareListener);
		btn_comment.setOnClickListener(commentsListener);		
	}
	
	
	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		ImageData imageData=mMapping.getImg(data);
		tv_title.setText(mMapping.getTitle(data));
		if(imageData!=null){
			// The picture is requested at the width and height worked out in the five-argument
			// init, so the server can return an image sized for the view.
			String picUrl = Util.getImageUrlByWidthHeight(imageData.url, this.width, this.height);
			loader.displayImage(picUrl,iv_pic,options,mAfd);
		}else{
			// A row with no image gets the default drawable instead of a load.
			iv_pic.setImageResource(R.drawable.default_logo_50);
		}
		tv_author.setText(mMapping.getPublish_user(data));
		tv_from.setText(mMapping.getSource(data));	
		
		MLog.log("xxx:"+mMapping.getIscomment(mData));
		// TextUtils.equals accepts null, so a missing flag or any value other than exactly "1"
		// hides the button.
		boolean showComment=TextUtils.equals("1", mMapping.getIscomment(mData));
		btn_comment.setVisibility(showComment ? View.VISIBLE:View.GONE);
	}
	
	public void init(Context context, ViewDataMapping mapping,
			AnimateFirstDisplayListener afd,FinalDb db, ModuleData moduleData) {
		init(context, mapping, afd, db);
		tv_title.setMaxLines(ConvertUtils.toInt(moduleData.getTitleLines(), 2));
		tv_title.setTextSize(ConvertUtils.toInt(moduleData.getTitleTextSize(), 44));
		tv_title.setTextColor(Util.parseColor(moduleData.getTitleColor()));
		// The first argument is extra spacing added to each line and the second is a multiplier of
		// 1, so only the added spacing changes.
		tv_title.setLineSpacing(ConvertUtils.toFloat(moduleData.getTitleTextLeading(), 3), 1);
		
		tv_author.setTextColor(Util.parseColor(moduleData.getAuthorTextColor()));
		tv_author.setTextSize(ConvertUtils.toInt(moduleData.getAuthorTextSize(), 16));

		tv_from.setTextColor(Util.parseColor(moduleData.getSourceTextColor()));
		tv_from.setTextSize(ConvertUtils.toInt(moduleData.getSourceTextSize(), 16));
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
		// The configured item height, or 150 by default, goes through Util.parseSize320 to become
		// the picture height.
		lp.height = Util.parseSize320(ConvertUtils.toInt(moduleData.getItemHeight(), 150));
		iv_pic.setLayoutParams(lp);
		// Width is Variable.WIDTH less Util.toDip(20). Height copies the layout height set just
		// above, so this must run after lp.height is assigned.
		width = Variable.WIDTH - Util.toDip(20);
		height = lp.height;
		tv_author.setVisibility(ConvertUtils.toBoolean(moduleData.getAuthorVisible()) ? View.VISIBLE : View.GONE);
		tv_from.setVisibility(ConvertUtils.toBoolean(moduleData.getSourceVisible()) ? View.VISIBLE : View.GONE);
	}
	
	private View.OnClickListener commentsListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only an exact "0" blocks with a toast saying comments are closed; any other value,
			// null included, opens the comment list.
			if(TextUtils.equals("0", mMapping.getIscomment(mData))){
				CustomToast.showToast(mContext, "评论已关闭");	
			}else{
				Intent it=new Intent(mContext, CommentListActivity.class);
				// The list screen receives the row id under the extra key "cid".
				it.putExtra("cid", mMapping.getId(mData));
				mContext.startActivity(it);
			}
		}
	};
	
	private View.OnClickListener shareListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The shared title has the client name appended, while the plain title is passed
			// separately. The image URL falls back to an empty string when the row has no image,
			// and mContext must be an Activity for the cast.
			String title=mMapping.getTitle(mData)+ConfigureUtils.getShareClientName();
			ShareUtils.share((Activity) mContext, mMapping.getTitle(mData), title, mMapping.getContent_url(mData), mMapping.getImg(mData)!=null?mMapping.getImg(mData).url:"", "");
		}
	};
}
