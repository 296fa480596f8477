/*
 * Shows a tab menu fragment and opens modules either as tabs or as fragments that cover the tabs.
 * A module_id passed at launch switches to its tab 300 ms later, or goes to
 * ConfigureUtils.gotoDetail2 when the module has no tab. On resume, a module_id for a "more"
 * module switches to tab 4 and opens the module through gotoChild; any other id switches to its
 * tab index. gotoChild caches fragments by module id and sets isMore, which makes Back return to
 * the tabs instead of asking to exit.
 */
package com.zenbefen.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.menu.TabMenuFragment;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;

import java.util.HashMap;

public class MainTabActivity extends MainActivity implements HomeEvent {
	public TabMenuFragment tabFragment;
	private Fragment currentModuleFragment;
	/**
	 * True from a successful gotoChild until toHome, i.e. while a module fragment covers the tabs.
	 */
	private boolean isMore = false;
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored, as the tab fragment below is added afresh.
		super.onCreate(null);
		tabFragment = new TabMenuFragment();
		// add fragment
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabFragment).commit();
		final String module_id = getIntent().getStringExtra("module_id");
		final String mid = getIntent().getStringExtra("mid");
		if (!TextUtils.isEmpty(module_id)) {
			final ModuleData data = ConfigureUtils.getModuleData(module_id);
			// An unknown module_id has no tab and goes to gotoDetail2 like any module without one.
			final int pos = data == null ? -1 : tabFragment.containsModual(data.getModule_id());

			// The tab switch or detail launch runs 300 ms later on a Handler, using pos and the
			// ids captured as finals.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pos != -1) {
						tabFragment.switchModual(pos);
					} else {
						ConfigureUtils.gotoDetail2(MainTabActivity.this, null, null, module_id, mid, "");
					}
				}
			}, 300);
			// Blanked before onResume, which follows onCreate, so the launch module_id is handled
			// only once, by the delayed runnable.
			getIntent().putExtra("module_id", "");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		MLog.log("onNewIntent");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MLog.log("onResume");
		String module_id = getIntent().getStringExtra("module_id");
		if (!TextUtils.isEmpty(module_id)) {
			ModuleData data = ConfigureUtils.getModuleData(module_id);
			if (ConfigureUtils.isMoreModule(module_id)) {
				if (tabFragment != null) {
					// switch to the "more" tab before opening the module in it
					tabFragment.switchModual(4);
				}
				gotoChild(data);
			} else if (tabFragment != null) {
				// A negative index means no tab matches, and the id is then dropped.
				int index = ConfigureUtils.getModuleIndex(module_id);
				if (index >= 0) {
					tabFragment.switchModual(index);
				}
			}
			getIntent().putExtra("module_id", "");
		}
	}

	@Override
	public void left2Right() {
		if (currentModuleFragment != null && Util.isInterface(currentModuleFragment.getClass(), ModuleBackEvent.class.getName())) {
			((ModuleBackEvent) currentModuleFragment).back();
		}
	}

	@Override
	public void toHome() {
		isMore = false;
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fade_in, com.alsavo.lib.R.anim.slide_out_right).replace(R.id.fragment_container, tabFragment).commit();
		currentModuleFragment = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed: it closes an open module, otherwise it asks to exit. Every
		// other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isMore) {
				toHome();
			} else {
				MainApplication.getInstance().exitApp(MainTabActivity.this, getString(R.string.confirm_exit_system), getString(com.alsavo.lib.R.string.app_name));
			}
			result = true;
		}
		return result;
	}

	@Override
	public void rightClick() {
		startActivity(new Intent(this, SettingForTabActivity.class));
	}

	@Override
	public void gotoChild(ModuleData data) {
		if (data != null) {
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
			ft.setCustomAnimations(com.alsavo.lib.R.anim.slide_in_right, R.anim.anim_fade_out);
			ft.replace(R.id.fragment_container, fragment);
			ft.commit();
			// Set only after a fragment was committed; a failed lookup returns early and leaves
			// isMore and currentModuleFragment unchanged.
			isMore = true;
		}
	}

}
