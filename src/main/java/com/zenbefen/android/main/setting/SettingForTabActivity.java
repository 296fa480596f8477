/*
 * Shows a settings screen with a back action and the navigation bar colour. The screen hosts a
 * MenuFrameRightFragment placed in R.id.fragment_container.
 */
package com.zenbefen.android.main.setting;

import android.os.Bundle;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.menu.MenuFrameRightFragment;
import com.zenbefen.android.main.util.ConfigureUtils;

public class SettingForTabActivity extends BaseSimpleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_layout);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("设置");
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		MenuFrameRightFragment fragment=new MenuFrameRightFragment();
		// Added on the first onCreate only; after a recreate the fragment manager restores it.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
	}

}
