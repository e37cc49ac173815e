/*
 * Opens the second part of an approval for a given service code and process id. start() packs the
 * code, the id and a serializable extra into the intent, and onCreate reads the code and id back.
 * onCreate also sets up the action bar with a transparent icon and a custom up arrow.
 * startFragment swaps a fragment into the container view.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Window;
import android.view.WindowManager;

import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class ApprovalSecondPartActivity extends BaseActivity {

    /**
     * Extra keys shared by start() and onCreate; the sender and the reader must use the same key
     * strings.
     */
    public static final String DATA_SERVICE_CODE = "DATA_SERVICE_CODE";
    public static final String DATA_PROCESS_ID = "DATA_PROCESS_ID";
    public static final String DATA_EXTRA = "DATA_EXTRA";
    private String mServiceCode;
    private long mProcessId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_subprocess);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        ActionBar ab = getSupportActionBar();

        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        mServiceCode = getIntent().getStringExtra(DATA_SERVICE_CODE);
        // A missing process id reads as 0.
        mProcessId = getIntent().getLongExtra(DATA_PROCESS_ID, 0);

        // A null bundle means a first launch rather than a recreation after a configuration change
        // or process death.
        if (savedInstanceState == null) {
            if (mServiceCode.equalsIgnoreCase("P40.08")) {
            }
        }
    }

    public static void start(Activity activity, String serviceCode, long processId, Serializable additionalData) {
        Intent intent = new Intent(activity, ApprovalSecondPartActivity.class);
        intent.putExtra(DATA_SERVICE_CODE, serviceCode);
        intent.putExtra(DATA_PROCESS_ID, processId);
        intent.putExtra(DATA_EXTRA, additionalData);
        activity.startActivity(intent);
    }

    private void startFragment(Fragment fragment) {
        // replace removes whatever fragment is in R.id.container before adding the new one, and no
        // back stack entry is added, so Back leaves the activity instead of returning to the
        // previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
