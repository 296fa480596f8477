/*
 * Base activity for the action bar activity class that runs the same startup checks as the base
 * fragments: screen metrics, system properties, and a redirect to WelcomeActivity plus a process
 * kill when there is no app id. It also sets up HTTP, the database, preferences and the image
 * loader. A receiver registered in onCreate and removed in onDestroy keeps networkInfo current.
 * dispatchTouchEvent watches every touch for a mostly horizontal swipe and calls left2Right, which
 * finishes the activity, or right2Left, which does nothing here. onStart looks up the request and
 * loading-failure layouts, so setContentView must run before then.
 */
package com.zenbefen.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ScreenUtil;
import com.zenbefen.android.main.util.SystemPropertyUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.lib.actionbar.HogeActionBarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class BaseSimpleActivity extends HogeActionBarActivity {
	public LinearLayout mRequestLayout;
	public LinearLayout mLoadingFailureLayout;
	public SharedPreferenceService mSharedPreferenceService = null;
	public Context mContext;
	public ImageLoader loader;
	public FinalDb fdb;
	public FinalHttp fh;
	protected NetworkInfo networkInfo;
	protected Activity mActivity;

	protected void log(String text, Object...args) {
		Util.log(text, args);
	}

	protected void netChangeListener() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = manager.getActiveNetworkInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both references point to this activity, so subclasses can use either one.
		mContext = this;
		mActivity = this;
		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(this);
		}

		if (TextUtils.isEmpty(Constants.API_HOST)) {
			SystemPropertyUtil.initSystemProperties(this, null);
		}

		if (TextUtils.isEmpty(ConfigureUtils.app_id)) {
			Intent in = new Intent(this, WelcomeActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(in);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			fh = Util.getFinalHttp();
			try {
				fdb = FinalDb.create(this, Variable.DATABASE_NAME,
						Variable.IS_DEBUG, Variable.DATABASE_VERSION,
						new FinalDb.DbUpdateListener() {

							@Override
							public void onUpgrade(SQLiteDatabase db,
												  int oldVersion, int newVersion) {
								// The upgrade callback only logs the old and new versions.
								Util.log("-->" + oldVersion + "," + newVersion);

							}
						});

			} catch (Exception e) {
				// A creation failure is printed and leaves fdb null.
				e.printStackTrace();
			}
			mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
			loader = ImageLoader.getInstance();
			registerReceiver(mBroadcastReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * x1 and y1 come from the down event, and x2 and y2 from the up event. They persist between
	 * events, so one gesture reuses the last recorded down point.
	 */
	float x1 = 0;
	float y1 = 0;
	float x2 = 0;
	float y2 = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = ev.getX();
				y1 = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// The int casts drop the fractions before the values are stored back as floats.
				x2 = (int) ev.getX();
				y2 = (int) ev.getY();
				// A swipe counts only when the vertical drift is under 50 and the horizontal
				// travel is over 200. Example: down (500,300) and up (250,320) gives dy 20 and dx
				// 250, which calls right2Left. Down (100,300) and up (400,300) calls left2Right.
				if (Math.abs(y1 - y2) < 50) {
					if (Math.abs(x1 - x2) > 200) {
						if (x1 > x2) {
							right2Left();
						} else {
							left2Right();
						}
					}
				}
				break;
		}
		// The event is always passed on, so the swipe check never consumes touches.
		return super.dispatchTouchEvent(ev);
	}

	protected void left2Right() {
		log("left2Right");
		// A left-to-right swipe closes the screen unless a subclass overrides this.
		finish();
	}

	protected void right2Left() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start. It yields null if the current layout lacks these ids.
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (TextUtils.equals(intent.getAction(),
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				netChangeListener();
			}
		}
	};

	public View getActionView(int resid) {
		ImageView view = new ImageView(mContext);
		view.setImageResource(resid);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(45), Util.toDip(45));
		// Uses 10 units of padding, so the image area is 45 - 2*10 = 25 units.
		int padding = Util.toDip(10);
		view.setPadding(padding, padding, padding, padding);
		view.setLayoutParams(params);
		return view;
	}

}
