/*
 * Shows the user-details fragment under a "my cabinet" title with a back-arrow indicator. The
 * activity closes itself whenever it starts while the session is marked as a guest one.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.personal_dossie.UserDetailsFragmentV2;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class PersonalDossieActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_dossie);
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);  
		}
        
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle(R.string.title_my_cabinet);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		actionbar.setIcon(colorDrawable);
		Drawable d = getResources().getDrawable(R.drawable.icn_android_back_arrow_1);
		actionbar.setHomeAsUpIndicator(d);

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UserDetailsFragmentV2.newInstance())
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked in onStart rather than onCreate, so coming back to this screen after the session
        // has become a guest one also closes it.
        boolean isLoggedAsGuest = SharedPreferencesUtils.getLoggedAsGuest(PersonalDossieActivity.this);
        if(isLoggedAsGuest) {
            finish();
        }
    }
}
