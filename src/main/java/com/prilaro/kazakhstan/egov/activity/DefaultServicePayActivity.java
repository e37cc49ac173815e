/*
 * Hosts the default service payment request fragment and hands it the bundle from
 * EXTRA_ACTIVITY_BUNDLE after adding a resolved title string. The title extra may be a
 * MultiLanguageName, turned into text with toString, or an Integer string resource id, resolved
 * with getString; any other type adds nothing.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.DefaultServicePayRequestFragment;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

import java.io.Serializable;

public class DefaultServicePayActivity extends BasePaymentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_fragment_container);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
    // The bundle is written to below, so callers that pass a title must also pass
    // EXTRA_ACTIVITY_BUNDLE.
    Bundle b = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);
    Serializable actionBarTitle = getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE );
    //if EXTRA_ACTIONBAR_TITLE contains Multilanguage object
    if (actionBarTitle instanceof MultiLanguageName) {
      MultiLanguageName serviceTitle = (MultiLanguageName) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
      if (serviceTitle != null) {
        b.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceTitle.toString());
      }
    }
    //if EXTRA_ACTIONBAR_TITLE contains Integer - resource id
    else if (actionBarTitle instanceof Integer) {
      // -1 is the fallback value; when it comes back, no resource lookup is made and no title is
      // added.
      int serviceId = getIntent().getIntExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);
      if (serviceId != -1) {
        b.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getString(serviceId));
      }
    }
    DefaultServicePayRequestFragment fragment = DefaultServicePayRequestFragment.newInstance(b);
    // After recreation the fragment manager restores the earlier fragment, so the new instance is
    // added only on first creation.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
  }
}
