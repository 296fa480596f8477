package com.zenbefen.android.main.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of adapter items that scrolls sideways (the avatars of users who liked a post). The row is
 * rebuilt whenever the adapter's data changes; setDividerWidth sets the gap between items.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout itemLayout;
	private ListAdapter adapter;
	private int dividerWidth = 0;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts from a clean row; old item views are not handed to it.
		itemLayout.removeAllViews();
		fillItems();
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
		// Starts at 1 because the first item has no gap on its left.
		for (int i = 1; i < itemLayout.getChildCount(); i++) {
			setGap(itemLayout.getChildAt(i));
		}
		// Margins changed through setLayoutParams still need a layout pass to move the row.
		requestLayout();
	}

	/**
	 * Item i gets the view at i as its convertView, so unchanged rows keep their views.
	 */
	private void fillItems() {
		// With no adapter the row is emptied.
		int count = adapter == null ? 0 : adapter.getCount();
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < itemLayout.getChildCount(); i++) {
			old.add(itemLayout.getChildAt(i));
		}
		itemLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			// Old views are matched by position, not by view type. Views past the new count are
			// dropped.
			View convertView = i < old.size() ? old.get(i) : null;
			View child = adapter.getView(i, convertView, itemLayout);
			// A null view is skipped, so every later item sits one child index earlier than its
			// position.
			if (child == null) {
				continue;
			}
			// addView throws if the view still has a parent, so a view the adapter returns
			// attached elsewhere is detached first.
			if (child.getParent() != null) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			// Keeps a size the item view asked for; otherwise it wraps its content.
			ViewGroup.LayoutParams p = child.getLayoutParams();
			LinearLayout.LayoutParams lp = p == null ? new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(p.width, p.height);
			lp.leftMargin = 0;
			itemLayout.addView(child, lp);
			// Only children after the first get the divider, so the row starts flush.
			if (itemLayout.getChildCount() > 1) {
				setGap(child);
			}
		}
	}

	private void setGap(View child) {
		// Holds only for children of itemLayout, which always get LinearLayout.LayoutParams.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
		lp.leftMargin = dividerWidth;
		child.setLayoutParams(lp);
	}
}
