/*
 * Lays out a row entirely from a CssStyle. init sizes and positions only the parts named in
 * showViews: title, brief, main picture, three child pictures, play icon and type label. It also
 * sizes a background and border view and the item itself. Every size passes through
 * Util.parseSize320. setData later fills only the parts init made visible, so that visibility acts
 * as the switch between the two calls. An exception during init is caught and logged, which can
 * leave the layout partly configured.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.HogeBgView;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.views.css.ImgStyle;
import com.zenbefen.android.main.views.css.TextStyle;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.lib.util.MLog;

import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MultiItem extends CssItem{

	private HogeBgView style_view;
	/**
	 * Pixel sizes of the main picture. A pic_height of 0 means setData derives the height from
	 * each image's aspect ratio.
	 */
	private int pic_width,pic_height;
	private int pic_1_width,pic_1_height;
	private int pic_2_width,pic_2_height;
	private int pic_3_width,pic_3_height;
	private View pic_layout;
	/**
	 * Names parsed from showViews. setData checks it again for the play icon and the type label.
	 */
	private List<String> viewList;
	public MultiItem() {
		super();
		latoutId=R.layout.item_list_strong;
	}

	@Override
	public void init(Context context, ViewDataMapping mapping,
			AnimateFirstDisplayListener afd, FinalDb db, CssStyle style) {
		super.init(context, mapping, afd, db, style);
		style_view=(HogeBgView)holder.findViewById(R.id.style_view);
		pic_layout=holder.findViewById(R.id.pic_layout);
		
		try {
			// showViews is a comma-separated list of part names matched exactly, so a space after
			// a comma stops the following name from matching. A style without showViews shows no
			// part.
			String []views=mStyle.showViews==null?new String[0]:mStyle.showViews.split(",");
			viewList=Arrays.asList(views);
			if(viewList.contains("title")&&mStyle.title!=null){
				setText(tv_title, mStyle.title);
			}
			if(viewList.contains("brief")&&mStyle.brief!=null){
				setText(tv_brief, mStyle.brief);
			}
			if(viewList.contains("indexPic")&&mStyle.indexPic!=null){
				// pic_layout and iv_pic get the same size, so the picture fills its container.
				pic_width=Util.parseSize320(mStyle.indexPic.width);
				pic_height=Util.parseSize320(mStyle.indexPic.height);
				
				RelativeLayout.LayoutParams lp_pic_layout=(RelativeLayout.LayoutParams) pic_layout.getLayoutParams();
				lp_pic_layout.leftMargin=Util.parseSize320(style.indexPic.x);
				lp_pic_layout.topMargin=Util.parseSize320(style.indexPic.y);
				lp_pic_layout.width=pic_width;
				lp_pic_layout.height=pic_height;
				pic_layout.setLayoutParams(lp_pic_layout);
				// Making pic_layout visible is what lets setData load the main image.
				pic_layout.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams lp_pic=(RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
				lp_pic.width=pic_width;
				lp_pic.height=pic_height;
				iv_pic.setLayoutParams(lp_pic);
			}

			if(viewList.contains("childPic1")&&mStyle.childPic1!=null){
				pic_1_width=Util.parseSize320(mStyle.childPic1.width);
				pic_1_height=Util.parseSize320(mStyle.childPic1.height);
				setPic(iv_pic_1, mStyle.childPic1, pic_1_width, pic_1_height);
			}
			if(viewList.contains("childPic2")&&mStyle.childPic2!=null){
				pic_2_width=Util.parseSize320(mStyle.childPic2.width);
				pic_2_height=Util.parseSize320(mStyle.childPic2.height);
				setPic(iv_pic_2, mStyle.childPic2, pic_2_width, pic_2_height);
			}
			
			if(viewList.contains("childPic3")&&mStyle.childPic3!=null){
				pic_3_width=Util.parseSize320(mStyle.childPic3.width);
				pic_3_height=Util.parseSize320(mStyle.childPic3.height);
				setPic(iv_pic_3, mStyle.childPic3, pic_3_width, pic_3_height);
			}
			
			if(viewList.contains("playInIndexPic")&&mStyle.playInIndexPic!=null){
				// This only positions the play icon; setData shows or hides it per row.
				setPic(iv_play, mStyle.playInIndexPic, Util.parseSize320(mStyle.playInIndexPic.width), Util.parseSize320(mStyle.playInIndexPic.height));	
			}
			
			if(viewList.contains("typeInIndexPic")&&mStyle.typeInIndexPic!=null){
				setText(tv_type, mStyle.typeInIndexPic);
			}
			
			if(mStyle.styleView!=null){
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) style_view.getLayoutParams();
				lp.leftMargin=Util.parseSize320(mStyle.styleView.x);
				lp.topMargin=Util.parseSize320(mStyle.styleView.y);
				lp.width=Util.parseSize320(mStyle.styleView.width);
				// A positive height that rounds to 0 pixels is raised to 1, so a thin divider
				// still shows. A height of zero or less gives 0.
				if(mStyle.styleView.height>0.0f){
					int height=Util.parseSize320(mStyle.styleView.height);
					if(height==0){
						height=1;
					}
					lp.height=height;
				}else{
					lp.height=0;
				}
				style_view.setBgColor(Util.parseColor(mStyle.styleView.backgroundColor));
				float w=mStyle.styleView.borderWidth;
				// A border between 0 and 1 is raised to 1 so a hairline border is still drawn. The
				// int cast then truncates, so 2.7 becomes 2.
				if(w>0&&w<1){
					w=1;
				}
				style_view.setBorderWidth((int)w);
				String  borderColor=mStyle.styleView.borderColor;
				// With no border colour configured, the view keeps whatever border colour it
				// already had.
				if(!TextUtils.isEmpty(borderColor))
					style_view.setBorderColor(Util.parseColor(mStyle.styleView.borderColor));
				style_view.setLayoutParams(lp);
			}
			
			// The item's overall size comes from the style's width and height.
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) item_layout.getLayoutParams();
			lp.width=Util.parseSize320(mStyle.width);
			lp.height=Util.parseSize320(mStyle.height);
			item_layout.setLayoutParams(lp);
			
			
			item_layout.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			MLog.log("布局初始化异常:"+e.getMessage());
		}

	}

	/**
	 * Shows the image view and places it at the style's x and y, with the size the caller has
	 * already converted.
	 */
	private void setPic(ImageView iv,ImgStyle style,int width,int height){
		iv.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) iv.getLayoutParams();
		lp.leftMargin=Util.parseSize320(style.x);
		lp.topMargin=Util.parseSize320(style.y);
		lp.width=width;
		lp.height=height;
		iv.setLayoutParams(lp);
	}
	
	/**
	 * Shows the text view and applies the style's position, size, spacing, font, line limit,
	 * colour, gravity and background. Text cut off by numberOfLines ends with an ellipsis.
	 */
	private void setText(TextView tv,TextStyle style){
		tv.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) tv.getLayoutParams();
		lp.leftMargin=Util.parseSize320(style.x);
		lp.topMargin=Util.parseSize320(style.y);
		lp.width=Util.parseSize320(style.width);
		lp.height=Util.parseSize320(style.height);
		tv.setLayoutParams(lp);
		tv.setLineSpacing(style.leading, 1f);
		// The unit is sp, so font sizes follow the user's text scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,style.fontSize);
		tv.setMaxLines(style.numberOfLines);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(Util.parseColor(style.textColor));
		// Gravity codes: 1 is left and top, 2 is left and vertically centred, 3 is left and
		// bottom, 4 is centred. Any other value keeps the view's current gravity.
		switch (style.gravity) {
		case 1:
			tv.setGravity(Gravity.LEFT|Gravity.TOP);
			break;
        case 2:
        	tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			break;
        case 3:
        	tv.setGravity(Gravity.LEFT|Gravity.BOTTOM);
			break;
        case 4:
        	tv.setGravity(Gravity.CENTER);
			break;
		default:
			break;
		}
		// layoutAlign adds a RelativeLayout rule: 1 aligns to the parent top, 2 centres
		// vertically, 3 aligns to the parent bottom. Other values add nothing.
		if(style.layoutAlign>0){
			switch (style.layoutAlign) {
			case 1:
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case 2:
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 3:
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			default:
				break;
			}
		}
		if(!Util.isEmpty(style.backgroundColor)){
			tv.setBackgroundColor(Util.parseColor(style.backgroundColor));
			MLog.log("alpha:%0",style.alpha*255);
			// Alpha is a fraction scaled to 0–255; for example, 0.5 gives 127 after the int cast.
			// A value of -1 or lower keeps the colour's own alpha.
			if(style.alpha>-1){
				tv.getBackground().setAlpha((int)(style.alpha*255));
			}
		}
	}
	
	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		// Only parts made visible in init are filled, so a part not listed in showViews keeps no
		// stale text.
		if(tv_title.getVisibility()==View.VISIBLE){
			tv_title.setText(mMapping.getTitle(data));
		}
		
		if(tv_brief.getVisibility()==View.VISIBLE){
			tv_brief.setText(mMapping.getBrief(data));
		}
		
		if(pic_layout.getVisibility()==View.VISIBLE){
			ImageData imageData=mMapping.getImg(data);
			if(imageData!=null){
				// no fixed height configured: derive it from the image's aspect ratio
				if(pic_height==0){
					// A missing width or height is replaced by pic_width and written back into the
					// ImageData. If both are missing the picture becomes square.
					if(imageData.width==0){
						imageData.width=pic_width;
					}
					if(imageData.height==0){
						imageData.height=pic_width;
					}
					// For example, pic_width 300 with a 600×400 image gives 300*400/600 = 200.
					// That height is copied to the container, the item and the picture.
					int height=pic_width*imageData.height/imageData.width;
					
					RelativeLayout.LayoutParams lp_pic_layout=(RelativeLayout.LayoutParams) pic_layout.getLayoutParams();
					lp_pic_layout.height=height;
					pic_layout.setLayoutParams(lp_pic_layout);
					
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) item_layout.getLayoutParams();
					lp.height=height;
					item_layout.setLayoutParams(lp);
					
					RelativeLayout.LayoutParams lp_pic=(RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
					lp_pic.height=height;
					iv_pic.setLayoutParams(lp_pic);
				}

				// pic_height is still 0 on the derived-height path, and that 0 is what is passed
				// to the URL builder.
				String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_width, pic_height);
				loader.displayImage(picUrl, iv_pic, options,mAfd);
			}
		}
		
		// Child images map by position: the first goes to iv_pic_1, the second to iv_pic_2, the
		// third to iv_pic_3. If the list is shorter, the later views are not loaded.
		List<ImageData> imgs=mMapping.getChilds(data);
		if(imgs!=null){
			if(iv_pic_1.getVisibility()==View.VISIBLE){
				if(imgs.size()>0){
					ImageData imageData=imgs.get(0);
					String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_1_width, pic_1_height);
					loader.displayImage(picUrl, iv_pic_1, options,mAfd);
				}
			}
			if(iv_pic_2.getVisibility()==View.VISIBLE){
				if(imgs.size()>1){
					ImageData imageData=imgs.get(1);
					String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_2_width, pic_2_height);
					loader.displayImage(picUrl, iv_pic_2, options,mAfd);
				}
			}
			
			if(iv_pic_3.getVisibility()==View.VISIBLE){
				if(imgs.size()>2){
					ImageData imageData=imgs.get(2);
					String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_3_width, pic_3_height);
					loader.displayImage(picUrl, iv_pic_3, options,mAfd);
				}
			}
		}
		
		// The play icon shows only when the style lists playInIndexPic and the row's module id
		// starts with "vod". Otherwise it is hidden.
		if(mStyle!=null&&viewList.contains("playInIndexPic")){
			if(mMapping.getModuleid(data).startsWith("vod")){
				iv_play.setVisibility(View.VISIBLE);
			}else{
				iv_play.setVisibility(View.GONE);
			}
		}else{
			iv_play.setVisibility(View.GONE);
		}
		// The type label is filled only when the style lists typeInIndexPic.
		if(mStyle!=null&&viewList.contains("typeInIndexPic")){
			setDataType();
		}
	}

}
