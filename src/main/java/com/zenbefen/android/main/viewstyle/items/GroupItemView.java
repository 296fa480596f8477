/*
 * Row that shows a title and thumbnail, optionally under a group header. The constructor inflates
 * the layout and caches its views, and init supplies the mapping, image loader and options.
 * setData needs all of these to fill the row and wire its tap to the detail page, so init must run
 * before the first setData.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;

public class GroupItemView extends ItemView {

	protected ImageView img_picture;

	protected TextView tv_title;
	
	protected TextView tv_group_name;
	
	protected View layout_item;
	
	protected View layout_group;

	private ViewDataMapping mapping;

	private AnimateFirstDisplayListener afd;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public GroupItemView(Context context) {
		super(context);
		holder = LayoutInflater.from(mContext).inflate(R.layout.item_sys_06, null);
		img_picture = (ImageView) holder.findViewById(R.id.img_picture);
		tv_title = (TextView) holder.findViewById(R.id.tv_title);
		tv_group_name = (TextView) holder.findViewById(R.id.tv_group_name);
		layout_group = holder.findViewById(R.id.layout_group);
		layout_item = holder.findViewById(R.id.layout_item);
		// The group header band takes the app's main scheme color.
		tv_group_name.setBackgroundColor(ConfigureUtils.colorScheme_main);
	}

	public void init(ViewDataMapping mapping, AnimateFirstDisplayListener afd,FinalDb fdb){
		this.mapping = mapping;
		this.afd = afd;
		options = ImageOption.def_50;
		loader = ImageLoader.getInstance();
	}

	public GroupItemView(View holder) {
		super(holder);
	}

	@Override
	public void setData(int position, Object data) {
		tv_title.setText(mapping.getTitle(data));
		// Three header cases: an empty or null name hides the whole band; the literal "NULL" keeps
		// the band but hides the name text; any other value shows both with the name.
		String groupName = mapping.getGroupName(data);
		if(TextUtils.isEmpty(groupName)){
			layout_group.setVisibility(View.GONE);
		}else{
			if("NULL".equals(groupName)){
				layout_group.setVisibility(View.VISIBLE);
				tv_group_name.setVisibility(View.GONE);
			}else{
				layout_group.setVisibility(View.VISIBLE);
				tv_group_name.setVisibility(View.VISIBLE);
				tv_group_name.setText(groupName);
			}
		}
		if (mapping.getImg(data) != null) {
			// Requests an 80 by 60 thumbnail scaled by Variable.DESITY, for example 160 by 120
			// when it is 2. With no image the bundled placeholder is set, so a reused row drops
			// its old picture.
			loader.displayImage(Util.getImageUrlByWidthHeight(mapping.getImg(data).url, (int) (80 * Variable.DESITY), (int) (60 * Variable.DESITY)), img_picture, options, afd);
		} else {
			img_picture.setImageResource(R.drawable.default_logo_50);
		}
		// A new listener is set on every bind so that a tap uses this bind's data rather than an
		// earlier one.
		layout_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfigureUtils.gotoDetail2(mContext, mapping.getId(data), mapping.getTitle(data), mapping.getModuleid(data), mapping.getModuleData().getModule_id(),mapping.getOutlink(data));
			}
		});
	}
}
