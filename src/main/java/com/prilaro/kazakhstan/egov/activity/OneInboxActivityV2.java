/*
 * Opens the inbox list, or sends the user to activation first when the activity is launched with
 * extras and the user is not fully logged in. The GCM notification id and type from the extras go
 * to one of two places. They are forwarded to ActivationActivity, or they become the arguments of
 * OneInboxListFragmentTemp, which gotoOneInboxListFragment adds to the container.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.oneinbox.OneInboxListFragmentTemp;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class OneInboxActivityV2 extends BaseActivity {
    /**
     * Starts at 0, the same value getInt returns when the extra is missing.
     */
    private int gcmNotificationId = 0;
    private String gcmNotificationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_one_inbox_activity_temp);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        if (getIntent().getExtras() != null){
            int gcmNotificationId = getIntent().getExtras().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            String gcmNotificationType = getIntent().getExtras().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);

            // The list needs both a login and a non-guest session. A guest or a logged-out user is
            // redirected.
            if(SharedPreferencesUtils.isLoggedIn(OneInboxActivityV2.this) && !SharedPreferencesUtils.getLoggedAsGuest(OneInboxActivityV2.this)){
                gotoOneInboxListFragment();
            }else{
                // Puts the activation background on the window before this activity hands over to
                // ActivationActivity.
                getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.activation_background));
                Intent newIntent = new Intent(this, ActivationActivity.class);
                newIntent.putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, gcmNotificationId);
                newIntent.putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, gcmNotificationType);
                startActivity(newIntent);
                finish();
                // Sends a broadcast with the "finish" action to any receivers registered for it.
                sendBroadcast(new Intent("finish"));
            }
        }else{
            // Without extras, the list opens with no login check here.
            gotoOneInboxListFragment();
        }

    }

    private void gotoOneInboxListFragment(){
        // Replaces the layout set in onCreate with a bare fragment container.
        setContentView(R.layout.activity_empty_fragment_container);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        OneInboxListFragmentTemp fragment = OneInboxListFragmentTemp.newInstance();

        // Arguments are set only when extras exist, so without them the fragment gets no Bundle.
        if (getIntent().getExtras() != null){
            gcmNotificationId = getIntent().getExtras().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            gcmNotificationType = getIntent().getExtras().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
            Bundle bundle = new Bundle();
            bundle.putInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, gcmNotificationId);
            bundle.putString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, gcmNotificationType);
            fragment.setArguments(bundle);
        }

        // Skips adding when a fragment already fills the container, for example one restored after
        // recreation.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

}
