package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;

/**
 * Pull-down header of XListView and XScrollerView. Its visible height follows the pull; the arrow
 * turns up once a release would refresh, and the arc spinner replaces it while refreshing. Inflates
 * R.layout.xlistview_header, which holds xlistview_header_content and xlistview_header_time.
 */
public class XListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	/**
	 * Because of the early return in setState, setting STATE_NORMAL before any other state does
	 * nothing.
	 */
	private int mState = STATE_NORMAL;

	private LinearLayout mContainer;
	private TextView mHintTextView;
	private ImageView mArrowImageView;
	private ProgressView mProgressView;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	private final int ROTATE_ANIM_DURATION = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Height 0 keeps the header collapsed until setVisiableHeight grows it during a pull; the
		// content sits at the bottom, so its lower part shows first.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0));
		setGravity(Gravity.BOTTOM);

		// Looked up on this view, which works because mContainer is already a child.
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressView = (ProgressView) findViewById(R.id.xlistview_header_progressbar);

		// The arrow turns about its centre and keeps the end position.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	/**
	 * Colour of the arc spinner.
	 */
	public void setLoadingColor(int color) {
		mProgressView.setColor(color);
	}

	/**
	 * Repeating the current state does nothing, so the spinner is not restarted on every move.
	 */
	public void setState(int state) {
		if (state == mState)
			return;
		if (state == STATE_REFRESHING) { // 显示进度
			// Dropping the fill-after rotation means the arrow reappears pointing down after a
			// refresh.
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.startLoading();
		} else { // 显示箭头图片
			// The spinner is stopped only when leaving the refreshing state.
			if (mState == STATE_REFRESHING) {
				mProgressView.stopLoading();
			}
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.INVISIBLE);
		}
		// The cases below compare against mState, which still holds the previous state.
		switch (state) {
		case STATE_NORMAL:
			// Turns the arrow back down only if it was up.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			// A held rotation is dropped before turning up, so the turn always starts from 0.
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		mState = state;
	}

	/**
	 * Negative heights are clamped to 0 because drag deltas can push the sum below zero.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		// setLayoutParams requests a new layout, so the header resizes on the next pass.
		mContainer.setLayoutParams(lp);
	}

	/**
	 * The height last set, without any top padding; it does not wait for the next layout pass.
	 */
	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}

}
