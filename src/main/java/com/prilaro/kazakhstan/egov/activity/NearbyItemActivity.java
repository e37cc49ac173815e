/*
 * Shows one nearby place. The action bar gets a back arrow and a custom logo view that fills the
 * bar. The fragment receives the launching intent's extras unchanged as its arguments, so whatever
 * the caller put there reaches it directly.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.NearbyItemFragment;

/**
 * Hosts NearbyItemFragment. The launching intent's extras, which hold the Place under EXTRA_PLACE,
 * become the fragment's arguments.
 */
public class NearbyItemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);

		// Hardware acceleration is requested on the window only for API levels above Jelly Bean;
		// Jelly Bean and older keep the window's default.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

		// The layout is inflated without a parent, so the MATCH_PARENT layout params passed to
		// setCustomView alone decide its size in the bar.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.action_bar_logo, null);
		actionbar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		// On recreation the fragment manager restores the fragment together with its arguments, so
		// it is created and handed the extras only on the first start.
		if (savedInstanceState == null) {
			NearbyItemFragment fragment = NearbyItemFragment.newInstance();
			// When the intent carries no extras, getExtras returns null and the fragment starts
			// without arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
}
