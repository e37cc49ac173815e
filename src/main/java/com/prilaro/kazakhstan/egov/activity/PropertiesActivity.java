package com.prilaro.kazakhstan.egov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.RealtyFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.UserData;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

/**
 * The user's properties (real estate) from the drawer. The profile RealtyFragment needs is loaded
 * first; the avatar is left out, so the fragment shows the default icon. Closed for guests, like
 * PersonalDossieActivity.
 */
public class PropertiesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setTitle(R.string.title_real_estate);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

		if (SharedPreferencesUtils.getLoggedAsGuest(this)) {
			finish();
		} else if (savedInstanceState == null) {
			UserData.GetUserProfile(this, new Response.Listener<PersonProfile>() {
				@Override
				public void onResponse(PersonProfile response) {
					getSupportFragmentManager().beginTransaction()
							.add(R.id.fragment_container, RealtyFragment.newInstance(response, null)).commitAllowingStateLoss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					GlobalUtils.handleHttpError(PropertiesActivity.this, error, new CustomDialog.OnCloseClickListener() {
						@Override
						public void onClick(CustomDialog customDialog) {
							finish();
						}
					});
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// The profile request is dropped so its answer never reaches a destroyed screen.
		RequestManager.getInstance(this).getRequestQueue().cancelAll(UserData.VOLLEY_TAG);
		super.onDestroy();
	}
}
