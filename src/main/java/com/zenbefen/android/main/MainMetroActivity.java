/*
 * Shows a metro menu fragment and replaces it with module fragments in one container. Each
 * module's fragment is built once through ConfigureUtils and cached by module id.
 * currentModuleFragment tracks the module on screen: gotoChild sets it and toHome clears it, so
 * left2Right can forward a back request to that module only. A module_id extra from the intent is
 * opened on resume and then blanked, and Back on the menu asks to exit the app.
 */
package com.zenbefen.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.menu.MetroMenuFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.util.HashMap;

public class MainMetroActivity extends MainActivity implements HomeEvent {
	private MetroMenuFragment metroFragment;
	private HashMap<String, Fragment> fmap = new HashMap<>();
	/**
	 * The module fragment now shown, or null while the menu shows.
	 */
	private Fragment currentModuleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored, as the menu fragment below is added afresh.
		super.onCreate(null);
		metroFragment = new MetroMenuFragment();
		// add fragment
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, metroFragment).commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing or empty extra is skipped, so the blank value written below is ignored on
		// later resumes.
		String module_id = getIntent().getStringExtra("module_id");
		if (!TextUtils.isEmpty(module_id)) {
			ModuleData data = ConfigureUtils.getModuleData(module_id);
			gotoChild(data);
			getIntent().putExtra("module_id", "");
		}
	}

	@Override
	public void left2Right() {
		// Only a fragment whose class implements ModuleBackEvent, as checked by Util.isInterface
		// with the interface name, receives back(). Any other module, or the menu (null), makes
		// this a no-op.
		if (currentModuleFragment != null && Util.isInterface(currentModuleFragment.getClass(), ModuleBackEvent.class.getName())) {
			((ModuleBackEvent) currentModuleFragment).back();
		}
	}

	@Override
	public void toHome() {
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fade_in, com.alsavo.lib.R.anim.slide_out_right).replace(R.id.fragment_container, metroFragment).commit();
		// Cleared so a later left2Right on the menu does nothing.
		currentModuleFragment = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (metroFragment.isVisible()) {
				MainApplication.getInstance().exitApp(this, getString(R.string.confirm_exit_system), getString(com.alsavo.lib.R.string.app_name));
			} else {
				toHome();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && !metroFragment.isVisible()) {
			toHome();
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void gotoChild(ModuleData data) {
		if (data != null) {
			// A cached fragment skips ConfigureUtils; a module with no fragment shows a toast,
			// returns before caching and leaves the screen unchanged.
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
			// Set as soon as the replace is queued, so left2Right reaches this module even before
			// the asynchronous commit runs.
			currentModuleFragment = fragment;
			ft.setCustomAnimations(com.alsavo.lib.R.anim.slide_in_right, R.anim.anim_fade_out);
			ft.replace(R.id.fragment_container, fragment);
			ft.commit();
		}
	}

	@Override
	public void rightClick() {
	}

}
