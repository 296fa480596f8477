package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;

/**
 * "Load more" footer of XListView and XScrollerView. Pulling up past the list end grows the bottom
 * margin of its content (xlistview_footer_content in R.layout.xlistview_footer).
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * Any other value passed to setState is shown as STATE_NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// With a null root, the layout root's own params are dropped. addView gives it full width
		// and wrapped height.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * 0 normal, 1 ready (released now it loads), 2 loading.
	 */
	public void setState(int state) {
		// The spinner and the hint share one spot: loading shows only the spinner.
		switch (state) {
		case STATE_READY:
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		default:
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	/**
	 * Negative margins are ignored.
	 */
	public void setBottomMargin(int height) {
		// Unlike the header, which clamps to 0, a negative value leaves the previous margin in
		// place.
		if (height < 0)
			return;
		// Requires xlistview_footer_content to sit in a LinearLayout, or the cast fails.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		// Returns the margin last set, without waiting for a layout pass.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

}
