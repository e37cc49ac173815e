/*
 * Shows a TimelineFragment under an action bar with a title, a transparent icon and a custom up
 * arrow. The static start method is the entry point and acts only for logged-in users. With the
 * EDS sign-in choice it opens this activity. Any other choice shows a dialog that leads to
 * ActivationActivity.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.ChooseSignInFragment;
import com.prilaro.kazakhstan.egov.fragment.personal_dossie.TimelineFragment;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class TimelineActivity extends BaseActivity {



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		// A transparent ColorDrawable replaces the icon, so no icon image is drawn next to the
		// title.
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

		// The fragment is placed only on first creation. After recreation the fragment manager
		// restores the existing one.
		if (savedInstanceState == null) {
			goToTimelineFragment();
		}
	}

	private void goToTimelineFragment() {

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, TimelineFragment.newInstance()).commit();

	}
	
	/**
	 * When the user is not logged in, the method returns without opening anything or showing a
	 * message.
	 */
	public static void start(final Activity activity) {

		boolean isLoggedIn = SharedPreferencesUtils.isLoggedIn(activity);

		if (isLoggedIn) {
			
			ChooseSignInFragment.SignInProcess signInProcess = SharedPreferencesUtils.getChoosedSignIn(activity);
			
			switch (signInProcess) {
			case SIGN_WITH_EDS:
				Intent intent = new Intent(activity, TimelineActivity.class);
				activity.startActivity(intent);
				break;
			// Every sign-in choice other than SIGN_WITH_EDS ends here. The dialog's single close
			// button both dismisses it and opens ActivationActivity.
			default:
				final CustomDialog error = new CustomDialog(activity, CustomDialog.DIALOG_TYPE_CLOSE);
				error.setCloseButtonLabel(activity.getString(R.string.electronic_storage_ok_button));
				error.setTitle(activity.getString(R.string.please_register));
				error.setMessage(activity.getString(R.string.electronic_storage_not_logged_message));
				error.setOnCloseListener(new CustomDialog.OnCloseClickListener() {

					@Override
					public void onClick(CustomDialog dialog) {
						error.dismiss();
						Intent i = new Intent(activity, ActivationActivity.class);
						// Two boolean extras, "close" and "goToEds", are both set to true for
						// ActivationActivity to read.
						i.putExtra("close", true);
						i.putExtra("goToEds", true);
						activity.startActivity(i);

					}
				});
				error.show();
				break;
			}

		}
	}
}
