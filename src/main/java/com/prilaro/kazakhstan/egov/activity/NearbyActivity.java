/*
 * Hosts NearbyFragment under a customized support action bar. onCreate copies four values from the
 * launching intent into a Bundle: the marker address, the marker coordinates, the user coordinates
 * and the marker type. It adds a noFilters flag and hands the Bundle to
 * NearbyFragment.newInstance.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.NearbyFragment;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

public class NearbyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);
		
		// Hardware acceleration is forced on only for API levels above Jelly Bean.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		Bundle b = new Bundle();
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		// A transparent icon keeps the home slot without showing a logo, and the custom view set
		// below fills the bar.
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.action_bar_logo, null);
		actionbar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		// Extras missing from the intent are copied as null values, so the fragment must cope with
		// an absent address, coordinates or type.
		b.putString(ExtrasUtils.EXTRA_MARKER_ADDRESS, getIntent().getStringExtra(ExtrasUtils.EXTRA_MARKER_ADDRESS));
		b.putDoubleArray(ExtrasUtils.EXTRA_MARKER_LAT_LNG, getIntent().getDoubleArrayExtra(ExtrasUtils.EXTRA_MARKER_LAT_LNG));
		b.putDoubleArray(ExtrasUtils.EXTRA_USER_MARKER_LAT_LNG, getIntent().getDoubleArrayExtra(ExtrasUtils.EXTRA_USER_MARKER_LAT_LNG));
		b.putString(ExtrasUtils.EXTRA_MARKER_TYPE, getIntent().getStringExtra(ExtrasUtils.EXTRA_MARKER_TYPE));

		// Only the presence of the key matters, so an intent carrying noFilters=false still yields
		// true. getExtras() must not be null here, so the intent needs at least one extra.
		if(getIntent().getExtras().containsKey("noFilters"))
		{
			b.putBoolean("noFilters", true);
		}else{
			b.putBoolean("noFilters", false);
		}
		
		NearbyFragment fragment = NearbyFragment.newInstance(b);
		// On recreation the fragment manager restores the earlier fragment, so adding another here
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the home menu before the superclass adds its own items.
		getMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}


}
