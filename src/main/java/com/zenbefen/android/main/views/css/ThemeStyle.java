/*
 * Page-level theme settings plus the item styles keyed by cssid, as parsed by CssUtils.getStyle.
 */
package com.zenbefen.android.main.views.css;

import java.util.HashMap;

public class ThemeStyle {
	
	public int navColor; // 模块头部颜色
	public int columnNum =1 ; // 列数
	public int padding = 0; // 样式边距
	public boolean showSlide = false; // 是否显示slider
	public int slidePicCount ;// 轮播图片个数
	public int slideHeight ;
	public HashMap<String,CssStyle> cssids;

	
	/**
	 * Replaces cssids with a new map holding style's entries, so later changes to the style map
	 * itself are not seen here.
	 */
	public void putAll(HashMap<String, CssStyle> style){
		cssids = new HashMap<String, CssStyle>();
		cssids.putAll(style);
	}
	
	/**
	 * A cssid that is not in the map falls back to style "1", and this returns null when "1" is
	 * absent too; if cssids is null, the fallback lookup throws and the catch returns null.
	 */
	public CssStyle get(String cssid){
		CssStyle style = null;
		try {
			if(cssids != null && cssids.containsKey(cssid)){
				style = cssids.get(cssid);
			}else {
				style = cssids.get("1");
			}
		}catch(Exception e){}
		return style;
	}
	
	
}
