/*
 * The constructor builds the whole view tree in code, so no layout file is involved; afterwards
 * setMessage is the only way to change what the dialog shows, and it only sets the text of the one
 * view kept in a field.
 */
package com.zenbefen.android.main.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "loading" dialog: a spinner and a one-line message on a dark rounded box. The theme passed
 * in (R.style.MyDialogStyle) gives the window style.
 */
public class MyProgressDialog extends Dialog {

	private TextView mMessageView;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		// requestWindowFeature has to come before setContentView, which runs at the end of this
		// constructor, because the framework refuses window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the rounded corners of the root's own background
		// show instead of the theme's box.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only dismiss() closes it; a tap outside does not.
		setCanceledOnTouchOutside(false);

		// Sizes are given in dp and turned into pixels by the screen density; at density 2 the
		// padding is 32 px and the spinner is 60 px square.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#CC000000"));
		bg.setCornerRadius(6 * density);
		root.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		int size = (int) (30 * density);
		root.addView(progressBar, new LinearLayout.LayoutParams(size, size));

		mMessageView = new TextView(context);
		mMessageView.setTextColor(Color.WHITE);
		mMessageView.setTextSize(15);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Half the padding separates the text from the spinner, which is 8 px at density 1.
		lp.leftMargin = padding / 2;
		root.addView(mMessageView, lp);

		setContentView(root);
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}
}
