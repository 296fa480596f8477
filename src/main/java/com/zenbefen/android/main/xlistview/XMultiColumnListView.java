package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.zenbefen.android.main.common.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Waterfall list: the adapter's items are laid out in setColumnNum columns, each item going to the
 * column that is shortest so far. Pull-down refresh and pull-up load-more come from XScrollerView,
 * whose horizontal dataView holds the columns; header views sit between the pull header and the
 * columns.
 */
public class XMultiColumnListView extends XScrollerView {

	private int columnNum = 2;
	private List<LinearLayout> columns = new ArrayList<LinearLayout>();
	private LinearLayout headerLayout;
	private ListAdapter mAdapter;

	// Item views now shown, with their view types, handed back to the adapter as convertViews.
	private List<View> itemViews = new ArrayList<View>();
	private List<Integer> itemTypes = new ArrayList<Integer>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public XMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// XScrollerView's only child is the vertical container: pull header, dataView, footer.
		LinearLayout container = (LinearLayout) getChildAt(0);
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		// Inserted at dataView's index, so header views sit just above the columns.
		container.addView(headerLayout, container.indexOfChild(dataView), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		createColumns();
	}

	/**
	 * topMargin is empty space above the pull header (room for a bar drawn over the list),
	 * bottomMargin empty space below the footer, loadingColor the colour of the header spinner.
	 */
	public void init(int topMargin, int bottomMargin, int loadingColor) {
		mHeaderView.setPadding(0, topMargin, 0, 0);
		mFooterView.setPadding(0, 0, 0, bottomMargin);
		mHeaderView.setLoadingColor(loadingColor);
	}

	/**
	 * Number of columns, at least 1; items already shown are laid out again.
	 */
	public void setColumnNum(int num) {
		// Example: 0 or -3 becomes 1, so getColumnWidth never divides by zero.
		columnNum = num < 1 ? 1 : num;
		// The old item views survive in itemViews, and layoutItems hands them back as
		// convertViews.
		createColumns();
		layoutItems();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(dataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(dataObserver);
		}
		// Views of the old adapter are not given to the new one.
		clearColumns();
		// Emptied so layoutItems has no old views to offer the new adapter.
		itemViews.clear();
		itemTypes.clear();
		layoutItems();
	}

	public void addHeaderView(View v) {
		// addView throws if the view still has a parent.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		headerLayout.addView(v);
	}

	public boolean removeHeaderView(View v) {
		if (headerLayout.indexOfChild(v) < 0) {
			return false;
		}
		headerLayout.removeView(v);
		return true;
	}

	private void createColumns() {
		clearColumns();
		// Also removes anything else placed in dataView, not only the old columns.
		dataView.removeAllViews();
		columns.clear();
		for (int i = 0; i < columnNum; i++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 gives each column an equal share of dataView.
			dataView.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			columns.add(column);
		}
	}

	private void clearColumns() {
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
	}

	/**
	 * Lays out every item again, so a refresh (clear then append) or a change of an item shows at
	 * once. Old item views are reused as convertViews of the same view type.
	 */
	private void layoutItems() {
		// Old views are grouped by view type, in display order. The first new item of a type gets
		// the first old view of that type.
		Map<Integer, List<View>> recycled = new HashMap<Integer, List<View>>();
		for (int i = 0; i < itemViews.size(); i++) {
			List<View> list = recycled.get(itemTypes.get(i));
			if (list == null) {
				list = new ArrayList<View>();
				recycled.put(itemTypes.get(i), list);
			}
			list.add(itemViews.get(i));
		}
		clearColumns();
		itemViews.clear();
		itemTypes.clear();

		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// All columns start at height 0.
		int[] heights = new int[columns.size()];
		int widthSpec = MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			List<View> list = recycled.get(type);
			View convertView = list == null || list.isEmpty() ? null : list.remove(0);

			int col = 0;
			// Picks the shortest column, with ties going to the lowest index. Heights {300, 200,
			// 200} choose column 1.
			for (int c = 1; c < heights.length; c++) {
				if (heights[c] < heights[col]) {
					col = c;
				}
			}
			LinearLayout column = columns.get(col);
			View child = mAdapter.getView(i, convertView, column);
			// A null view is skipped and leaves the column height unchanged.
			if (child == null) {
				continue;
			}
			if (child.getParent() != null) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			column.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Heights measured now stand in for the laid-out ones, which come only after this pass.
			child.measure(widthSpec, heightSpec);
			// Column heights add only measured heights. Margins and padding are not counted.
			heights[col] += child.getMeasuredHeight();
			itemViews.add(child);
			itemTypes.add(type);
		}
	}

	private int getColumnWidth() {
		int width = dataView.getWidth();
		if (width <= 0) {
			// Not laid out yet: the screen width less this view's padding.
			width = Variable.WIDTH > 0 ? Variable.WIDTH : getResources().getDisplayMetrics().widthPixels;
			width -= getPaddingLeft() + getPaddingRight();
		}
		width -= dataView.getPaddingLeft() + dataView.getPaddingRight();
		// Example: width 720 with padding 10 + 10 over two columns gives 350. The result is at
		// least 1.
		return Math.max(width / columnNum, 1);
	}
}
