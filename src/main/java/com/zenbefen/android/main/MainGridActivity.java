/*
 * Shows a grid menu fragment in one container and swaps module fragments into that same container.
 * Each module's fragment is built once through ConfigureUtils and then reused by module id. A
 * module_id extra in the launching or a later intent opens that module on resume, and the extra is
 * then blanked so the module opens only once. Back or Menu on a module returns to the grid, and
 * Back on the grid asks to exit the app.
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
import com.zenbefen.android.main.menu.MenuGridFragment;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.HashMap;

public class MainGridActivity extends MainActivity implements HomeEvent {
	private MenuGridFragment metroFragment;
	/**
	 * Module fragments keyed by module id, so entering a module again reuses the same fragment
	 * instance and its state.
	 */
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored, as the menu fragment below is added afresh.
		super.onCreate(null);
		metroFragment = new MenuGridFragment();
		// add fragment
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, metroFragment).commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after onNewIntent, so storing the new intent lets it read the new
		// module_id extra.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String module_id = getIntent().getStringExtra("module_id");
		if (!TextUtils.isEmpty(module_id)) {
			ModuleData data = ConfigureUtils.getModuleData(module_id);
			gotoChild(data);
			// Blanking the extra stops the module from opening again on every later resume, for
			// example after returning from settings.
			getIntent().putExtra("module_id", "");
		}
	}

	@Override
	public void right2Left() {
	}

	@Override
	public void left2Right() {
	}

	@Override
	public void toHome() {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fade_in, com.alsavo.lib.R.anim.slide_out_right)
				.replace(R.id.fragment_container, metroFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The menu fragment's visibility is the only test of whether the grid or a module is
			// on screen.
			if (metroFragment.isVisible()) {
				MainApplication.getInstance().exitApp(this, getString(R.string.confirm_exit_system), getString(com.alsavo.lib.R.string.app_name));
			} else {
				toHome();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && !metroFragment.isVisible()) {
			toHome();
		} else {
			// Returning false leaves every other key, including Menu while the grid shows,
			// unhandled here.
			result = false;
		}
		return result;
	}

	@Override
	public void gotoChild(ModuleData data) {
		if (data != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragment = fmap.get(data.getModule_id());
			if (fragment == null) {
				fragment = ConfigureUtils.getFragment(data);
				// An unconfigured module shows a toast and is not cached.
				if (fragment == null) {
					CustomToast.showToast(mContext, "该模块未配置");
					return;
				}
				fmap.put(data.getModule_id(), fragment);
			}
			ft.setCustomAnimations(com.alsavo.lib.R.anim.slide_in_right, R.anim.anim_fade_out);
			ft.replace(R.id.fragment_container, fragment);
			ft.commit();
		}
	}

	@Override
	public void rightClick() {
		startActivity(new Intent(this, SettingForTabActivity.class));
	}

}
