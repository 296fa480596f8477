/*
 * Builds a two-sided sliding menu around a content frame: one menu fragment on the left and one on
 * the right. gotoChild swaps a cached or newly built module fragment into the content frame and
 * slides the menus away. toHome brings the menu back instead of swapping fragments. While
 * mOldFragment holds a HomeFragment, dispatchTouchEvent reads flat horizontal swipes and calls
 * right2Left or left2Right. Creation schedules an update check, and destruction resets stored
 * playback preferences and clears the static menu reference.
 */
package com.zenbefen.android.main;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.home.HomeFragment;
import com.zenbefen.android.main.menu.MenuFrameLeftFragment;
import com.zenbefen.android.main.menu.MenuFrameRightFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.UpdateUtil;
import com.zenbefen.android.main.util.Util;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;

public class MainSlideActivity extends BaseSlidingActivity implements HomeEvent {
	public Fragment mOldFragment;
	/**
	 * A static handle to this activity's SlidingMenu; onDestroy clears it only while it still
	 * refers to this activity's menu.
	 */
	public static SlidingMenu mSlidingMenu;
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();
	/**
	 * Compared in gotoChild with the requested module id; when equal, no fragment is swapped and
	 * only the content is shown.
	 */
	private String cname;
	private Fragment currentModuleFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored, as initSlidingMenu adds the menus afresh.
		super.onCreate(null);
		setContentView(R.layout.main_slide);
		mSlidingMenu = getSlidingMenu();
		initSlidingMenu();

		// checkUpdate waits a further 1000 ms, so UpdateUtil.update starts about 3000 ms after
		// onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkUpdate();
			}
		}, 2000);
	}

	public void checkUpdate() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UpdateUtil.update(MainSlideActivity.this, true, null);
			}
		}, 1000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String module_id = getIntent().getStringExtra("module_id");
		if (!TextUtils.isEmpty(module_id)) {
			ModuleData data = ConfigureUtils.getModuleData(module_id);
			gotoChild(data);
			getIntent().putExtra("module_id", "");
		}
	}

	public void initSlidingMenu() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		setBehindContentView(R.layout.menu_frame);

		SlidingMenu menu = getSlidingMenu();

		// Three gradient stops get alphas of 0, 0.66 times and the full
		// ConfigureUtils.slidingMenuShadowAlpha. For example, with 0.6 the stops get 0, 0.396 and
		// 0.6. The same colors are reused reversed for the right menu's shadow.
		int color1 = Util.parseColor("#999999", 0);
		int color2 = Util.parseColor("#777777", 0.66f * ConfigureUtils.slidingMenuShadowAlpha);
		int color3 = Util.parseColor("#000000", ConfigureUtils.slidingMenuShadowAlpha);
		GradientDrawable gr = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color1, color2, color3});
		menu.setShadowDrawable(gr);

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		// The left menu's offset comes from configuration; the right one is a fifth of
		// Variable.WIDTH, e.g. (int) (1080 * 0.2) = 216.
		menu.setBehindOffset(ConfigureUtils.getSlideMenuWidth());
		menu.setBehindSecondaryOffset((int) (Variable.WIDTH * 0.2));//右侧menu滑开的offset
		ft.add(R.id.menu_frame, new MenuFrameLeftFragment());

		menu.setSecondaryMenu(R.layout.menu_frame_two);
		MenuFrameRightFragment rightMenuFragment = new MenuFrameRightFragment(menu);
		ft.add(R.id.menu_frame_two, rightMenuFragment);

		GradientDrawable gr2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{color1, color2, color3});
		menu.setSecondaryShadowDrawable(gr2);

		// Both menu fragments go in one transaction, committed after setBehindContentView and
		// setSecondaryMenu have set up their frames.
		ft.commit();

		menu.setBehindScrollScale(0.43f);
		menu.setShadowWidth(Util.toDip(15));

		menu.invalidate();
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.66f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a menu open asks to exit and is consumed; Back on content goes to the
		// superclass. Menu closes an open menu or opens one, but still returns false.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean menuShow = getSlidingMenu().isMenuShowing();
			if (menuShow) {
				MainApplication.getInstance().exitApp(MainSlideActivity.this, getString(R.string.confirm_exit_system), getString(com.alsavo.lib.R.string.app_name));
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (getSlidingMenu().isMenuShowing()) {
				toggle();
			} else {
				showMenu();
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Playback preferences go back to empty ids, zone 0 and positions -1 before teardown.
		mSharedPreferenceService.put("broadcast_module", "");
		mSharedPreferenceService.put("broadcast_play", "");
		mSharedPreferenceService.put("live_play_zone", 0);
		mSharedPreferenceService.put("live_play_position", -1);
		mSharedPreferenceService.put("live_play_id", "");
		mSharedPreferenceService.put("play_program", "");
		mSharedPreferenceService.put("vod_play_position", -1);
		mSharedPreferenceService.put("vod_play_id", "");
		super.onDestroy();
		// A newer instance may already have stored its own menu in the static field, so only this
		// activity's menu is cleared.
		if (mSlidingMenu == getSlidingMenu()) {
			mSlidingMenu = null;
		}
	}

	@Override
	public void left2Right() {
		if (currentModuleFragment != null && Util.isInterface(currentModuleFragment.getClass(), ModuleBackEvent.class.getName())) {
			((ModuleBackEvent) currentModuleFragment).back();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Gestures are read only while the home fragment is current. The event always goes on to
		// super afterwards, so child views still receive it.
		if (mOldFragment != null && mOldFragment instanceof HomeFragment) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//首页
					mCanL2R = true;
					x1 = (int) event.getX();
					y1 = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP:
					x2 = (int) event.getX();
					y2 = (int) event.getY();
					int absy = Math.abs(y1 - y2);
					int absx = Math.abs(x1 - x2);

					//滑动角度是否小于15度
					double angle = 15;
					angle = Math.toRadians(angle);
					if (absx > 200 && ((double) absy / absx) < Math.tan(angle)) {
						// right2Left needs a closed menu and a leftward swipe that starts in the
						// right quarter, x1 > 0.75 * WIDTH. Any other counted swipe, including a
						// leftward one from further left, goes to left2Right when mCanL2R is set.
						if (!getSlidingMenu().isMenuShowing() && x1 > x2 && x1 > (int) (Variable.WIDTH * 0.75)) {
							right2Left();
						} else if (mCanL2R) {
							left2Right();
						}
					}
					break;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public void toHome() {
		getSlidingMenu().showMenu();
	}

	@Override
	public void gotoChild(ModuleData data) {
		// A null data or the module named by cname skips the swap but still reveals the content.
		if (data != null && !TextUtils.equals(cname, data.getModule_id())) {
			Fragment fragment = fmap.get(data.getModule_id());
			if (fragment == null) {
				fragment = ConfigureUtils.getFragment(data);
				if (fragment == null) {
					CustomToast.showToast(mContext, "该模块未配置");
					return;
				}
				fmap.put(data.getModule_id(), fragment);
			}

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			currentModuleFragment = fragment;
			// No custom animation is set; showContent below slides the menu off the new module.
			ft.replace(R.id.sild_menu, fragment);
			ft.commit();
			getSlidingMenu().showContent();
		} else {
			getSlidingMenu().showContent();
		}
	}

	@Override
	public void rightClick() {
		showSecondaryMenu();
	}
}
