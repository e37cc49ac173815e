/*
 * Shows a catalog service's header, with its group icons, section name and service name, for the
 * service passed as the "service" extra. The header is filled in onStart, so it is rebuilt each
 * time the activity becomes visible. Tapping the info icon opens ServiceInfoDialogFragment for the
 * service id, and dismissing that dialog finishes the activity. When the service's HTML text
 * differs from the not-available message, the dialog opens by itself through a simulated click.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.ServiceInfoDialogFragment;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogService;

public class EmptyServiceActivity extends BaseActivity {

  // GLOBAL VARIABLES
  private CatalogService mService;

  // HIERARCHY METHODS
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Recovering External Variables
    this.mService = (CatalogService) getIntent().getSerializableExtra("service");

    // SET CONTENT VIEW
    setContentView(R.layout.activity_fragment_container);
    // Hardware acceleration is requested only above Jelly Bean.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Recovering models.....
    CatalogCategory group = this.mService.getServiceGroupSection().getGroup();

    // Setting up stuff....
    ImageView subTitleIcon = (ImageView) findViewById(R.id.sub_title_icon);
    subTitleIcon.setImageResource(group.getListCircleIcon(this));
    ImageView imageViewServiceIcon = (ImageView) findViewById(R.id.imageViewServiceIcon);
    imageViewServiceIcon.setImageResource(group.getDetailsIcon(this));
    ((TextView) findViewById(R.id.textViewServiceSubCategoryName)).setText(this.mService.getServiceGroupSection().getName().toString());
    ((TextView) findViewById(R.id.textViewServiceName)).setText(this.mService.getName().toString());
    // Setting on click listener to view.
    findViewById(R.id.imageViewOpenServiceInfo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ServiceInfoDialogFragment serviceInfoDialog = ServiceInfoDialogFragment.start(getSupportFragmentManager(), mService.getId(), false);
        serviceInfoDialog.setOnServiceInfoDismissListener(new ServiceInfoDialogFragment.OnServiceInfoDismissListener() {
          @Override
          public void onServiceInfoDismiss() {
            // Finishing here means dismissing the info dialog also closes this screen.
            EmptyServiceActivity.this.finish();
          }
        });
      }
    });
    ImageView view = (ImageView) findViewById(R.id.imageViewAddServiceToFavourites);

    // The text is compared with the localized not-available string; because this runs in onStart,
    // the automatic open repeats whenever the activity is started again.
    if (!this.mService.getHTMLText(this).equals(getString(R.string.serviceInfoNotAvailable))) {
      findViewById(R.id.imageViewOpenServiceInfo).performClick();
    }

  }
}
