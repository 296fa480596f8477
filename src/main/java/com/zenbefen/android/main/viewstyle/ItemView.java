/*
 * Base for list row holders: holder is the row's root View and mContext its Context, each set only
 * by the matching constructor. init does nothing here, so a subclass may override it to build the
 * row; setData then binds the item at a position.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.main.util.AnimateFirstDisplayListener;

import net.tsz.afinal.FinalDb;

public abstract class ItemView {
	
	public View holder;
	protected Context mContext;
	
	public ItemView(View holder){
		this.holder = holder;
	}
	
	public ItemView(){}
	
	public ItemView(Context context){
		this.mContext = context;
	}
	
	/**
	 * 初始化控件
	 * @param context
	 */
	public void init(Context context,ViewDataMapping mapping,AnimateFirstDisplayListener afd,FinalDb fdb){
	}
	
	/**
	 * 设置数据
	 * @param pos
	 * @param data
	 */
	public abstract void setData(int pos,Object data);
}
