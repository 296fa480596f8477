package com.zenbefen.android.main.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * App-styled confirm dialog: a title, a message and a row of buttons. Built either step by step
 * (setTitle, setMessage, addButton, show()) or in one call with show(title, msg, buttons, ok, cancel).
 * Every button closes the dialog after running its listener; a null listener only closes it.
 */
public class MyDialog extends Dialog {

	private TextView mTitleView;
	private TextView mMessageView;
	private LinearLayout mButtonLayout;

	public MyDialog(Context context) {
		super(context);
		// Must come before the setContentView call at the end, as the platform requires; it
		// removes the system title bar so only mTitleView shows a title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the rounded corners of root show instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(6));
		root.setBackgroundDrawable(bg);

		mTitleView = new TextView(context);
		mTitleView.setTextSize(18);
		mTitleView.setTextColor(Color.parseColor("#333333"));
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setPadding(dp(16), dp(16), dp(16), 0);
		// Hidden until a title is set.
		mTitleView.setVisibility(View.GONE);
		root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mMessageView = new TextView(context);
		mMessageView.setTextSize(15);
		mMessageView.setTextColor(Color.parseColor("#666666"));
		mMessageView.setGravity(Gravity.CENTER);
		mMessageView.setPadding(dp(16), dp(16), dp(16), dp(16));
		mMessageView.setMinHeight(dp(60));
		root.addView(mMessageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#DDDDDD"));
		// A fixed 1-pixel height, not dp, so the separator stays a hairline on every density.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		mButtonLayout = new LinearLayout(context);
		mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(mButtonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46)));

		// The dialog is always 280dp wide whatever the screen; its height follows the content.
		setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		// A null or empty title hides the view again, so no blank gap is left above the message.
		mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public MyDialog setMessage(String message) {
		mMessageView.setText(message);
		return this;
	}

	/**
	 * Adds a button to the right of the existing ones. The listener runs first, then the dialog is
	 * dismissed; with a null listener the button only dismisses it.
	 */
	public MyDialog addButton(String text, final View.OnClickListener listener) {
		// A divider goes only between buttons, never before the first one.
		if (mButtonLayout.getChildCount() > 0) {
			View divider = new View(getContext());
			divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
			mButtonLayout.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.parseColor("#333333"));
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#EEEEEE")));
		// The empty state set matches every state, so it must be added after the pressed one:
		// StateListDrawable uses the first entry that matches.
		selector.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		button.setBackgroundDrawable(selector);
		button.setClickable(true);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
		// Width 0 with weight 1 gives every button an equal share of the row.
		mButtonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return this;
	}

	/**
	 * Shows the dialog in one call: buttons[0] runs ok, buttons[1] (if given) runs cancel.
	 */
	public void show(String title, String msg, String[] buttons, View.OnClickListener ok,
			View.OnClickListener cancel) {
		setTitle(title);
		setMessage(msg);
		// Null or empty buttons show the dialog with no buttons, and entries after the second are
		// ignored. Buttons are added to any already there, so a second call on the same dialog
		// adds another pair.
		if (buttons != null && buttons.length > 0) {
			addButton(buttons[0], ok);
			if (buttons.length > 1) {
				addButton(buttons[1], cancel);
			}
		}
		show();
	}

	private int dp(int value) {
		// Rounds to the nearest pixel, e.g. 46dp at density 2.75 is 126.5, which gives 127 px.
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
