/*
 * Loads a theme by reading the asset styles/style-<name> and parsing it with Gson into a
 * ThemeStyle.
 */
package com.zenbefen.android.main.views.css;

import com.google.gson.GsonBuilder;
import com.zenbefen.android.main.MainApplication;

import java.io.IOException;
import java.io.InputStreamReader;

public class CssUtils {
	
	/**
	 * 读取指定名字的样式文件
	 */
	public static ThemeStyle getStyle(String name){
		// If opening or parsing fails, the error is printed and this default is returned: one
		// column, no padding, no slider and null cssids.
		ThemeStyle style = new ThemeStyle();;
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(MainApplication.getInstance().getAssets().open("styles/style-"+name));
			style =   new GsonBuilder().create().fromJson(isr, ThemeStyle.class);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(isr !=null){
				try {
					isr.close();
				} catch (IOException e) {}
			}
		}
		
		
		return style;
	}

	
	

}
