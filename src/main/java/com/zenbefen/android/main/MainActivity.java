/*
 * Main screen that records itself as the application's current activity and shows the main
 * fragment layout. It checks for updates about three seconds after creation: a two-second delay,
 * then checkUpdate waits one more second.
 */
package com.zenbefen.android.main;

import android.os.Bundle;
import android.os.Handler;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.util.UpdateUtil;

public class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().setActivity(this);
		setContentView(R.layout.main_fragment_layout);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkUpdate();
			}
		}, 2000l);
	}

	public void checkUpdate(){
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs on the main thread, because the Handler was created there in onCreate.
				UpdateUtil.update(MainActivity.this, true, null);
			}
		}, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
