/*
 * Wraps subclass content and a custom HogeActionBar in a FrameLayout and returns that layout as
 * the fragment's view. The layout is built once and reused on later onCreateView calls. Subclasses
 * supply the content through getContentView, set up the bar in initActionBar, choose through
 * isBelowActionBar whether content starts under the bar, and handle menu clicks in onMenuClick.
 * enabledActionBar shows or hides the bar and moves the content margin to match.
 */
package com.lib.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 带有ActionBar的Fragment
 */
public class HogeActionBarFragment extends Fragment implements HogeActionBar.OnMenuClickListener
{
	private final int ACTIONBAR_ID=1;
	protected HogeActionBar actionBar;
	protected FrameLayout layout=null;
	View contentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The view tree is built only on the first call; later calls return the same layout,
		// keeping the content view and its state.
		if(layout==null)
		{
			layout=new FrameLayout(getActivity());
			layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
			actionBar = new HogeActionBar(getActivity(),null);
			actionBar.setMenuClickListener(this);
			actionBar.setId(ACTIONBAR_ID);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Pushing the content down by the bar height makes it start just under the bar instead
			// of behind it.
			if(isBelowActionBar())lp.topMargin=actionBar.getBarHeight();
			
			contentView=getContentView(inflater);
			// Content is added before the bar, so the bar is drawn on top of it.
			layout.addView(contentView,lp);
			layout.addView(actionBar);
			// Runs only after both views are in the layout, so initActionBar can reach the bar and
			// the content.
			initActionBar();
		}
		// A reused layout may still be attached to the previous container, and a view that has a
		// parent cannot be added to a new one, so it is detached first.
		ViewGroup parent=(ViewGroup) layout.getParent();
		if(parent!=null){
			parent.removeView(layout);
		}
		
		return layout;
	}
	
	/**
	 * 初始化actionbar相关
	 */
	protected void initActionBar(){};
	/**
	 * 返回内容View
	 * @param inflater
	 * @return 内容View
	 */
	protected View getContentView(LayoutInflater inflater){return null;};
	
	
	/**
	 * 返回内容是否位于actionbar下方
	 * @return boolean
	 */
	protected boolean isBelowActionBar() {
		return true;
	}
	/**
	 * 显示或隐藏actionbar
	 * @param bool
	 */
	public void enabledActionBar(boolean bool){
		
		// The margin is managed only when content sits below the bar: bar height while it is
		// shown, 0 while it is hidden.
		if(isBelowActionBar()&&contentView!=null){
			FrameLayout.LayoutParams cParam=(FrameLayout.LayoutParams) contentView.getLayoutParams();
			cParam.topMargin=bool?actionBar.getBarHeight():0;
			contentView.setLayoutParams(cParam);
		}
		actionBar.setVisibility(bool?View.VISIBLE:View.GONE);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		
		
	}
	
	/**
	 * Searches the whole layout, the bar included; layout is null until onCreateView has run.
	 */
	protected View findViewById(int id){
		return layout.findViewById(id);
	}
	
	
}
