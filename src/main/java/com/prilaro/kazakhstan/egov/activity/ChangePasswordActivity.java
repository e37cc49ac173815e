/*
 * Sets up a back-arrow action bar with a transparent icon and puts ChangePasswordFragment into the
 * container of the shared base layout.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.ChangePasswordFragment;

/**
 * Hosts ChangePasswordFragment for the settings screen. The fragment finishes it on success.
 */
public class ChangePasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		// A transparent drawable takes the icon's place, so no app icon shows beside the title.
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ChangePasswordFragment()).commit();
		}
	}
}
