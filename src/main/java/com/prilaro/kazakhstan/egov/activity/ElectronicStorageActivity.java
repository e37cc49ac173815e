/*
 * Hosts the electronic storage screens in one container, switching among the storage list, a
 * storage's information, a document preview and a document upload screen. The list is the root and
 * is placed without a back-stack entry. Each of the other three is added to the back stack, so
 * Back returns to the screen before it. The static start method controls entry: a logged-in user
 * who chose EDS sign-in gets this activity, any other sign-in choice gets a dialog that leads to
 * activation, and a user who is not logged in gets nothing. Filter choices from the filter dialog
 * are passed on only while the list fragment is showing.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.WindowManager;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.ChooseSignInFragment;
import com.prilaro.kazakhstan.egov.fragment.electronic_storage.ElectronicStorageDocumentPreview;
import com.prilaro.kazakhstan.egov.fragment.electronic_storage.ElectronicStorageDocumentUploadFragment;
import com.prilaro.kazakhstan.egov.fragment.electronic_storage.ElectronicStorageFilterDialogFragment;
import com.prilaro.kazakhstan.egov.fragment.electronic_storage.ElectronicStorageFragment;
import com.prilaro.kazakhstan.egov.fragment.electronic_storage.ElectronicStorageInformationFragment;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentFile;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentFilter;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicStorage;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class ElectronicStorageActivity extends BaseDownloadFileActivity implements
    ElectronicStorageFilterDialogFragment.OnFilterSelected {

  private static final String TAG = "ElectronicStorage";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_electronic_storage);
    // Hardware acceleration is requested on the window only above Jelly Bean; older devices keep
    // the default.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    ActionBar actionbar = getSupportActionBar();
    actionbar.setDisplayUseLogoEnabled(false);
    actionbar.setDisplayShowTitleEnabled(true);
    actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

    // Only on first creation; after recreation the fragment manager restores the container's
    // fragment and its back stack itself.
    if (savedInstanceState == null) {
      openElectronicStorageFragment();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  public void openElectronicStorageFragment() {
    Fragment mContent = ElectronicStorageFragment.newInstance();
    // replace with no back-stack entry, so the list cannot be popped back to whatever the
    // container held before.
    getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
  }

  public void openElectronicStorageInformationFragment(ElectronicStorage electronicStorage) {
    Fragment mContent = ElectronicStorageInformationFragment.newInstance(electronicStorage);
    getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).addToBackStack(null).commit();
  }

  public void openElectronicStorageDocumentPreviewFragment(DocumentFile documentFile) {
    Fragment mContent = ElectronicStorageDocumentPreview.newInstance(documentFile);
    getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).addToBackStack(null).commit();
  }

  public void openElectronicStorageDocumentUpload(ElectronicStorage electronicStorage) {
    Fragment mContent = ElectronicStorageDocumentUploadFragment.newInstance(electronicStorage);
    getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).addToBackStack(null).commit();
  }

  public static void start(final Activity activity) {
    // When this is false, start returns without opening anything or showing a message.
    boolean isLoggedIn = SharedPreferencesUtils.isLoggedIn(activity);
    if (isLoggedIn) {
      ChooseSignInFragment.SignInProcess signInProcess = SharedPreferencesUtils.getChoosedSignIn(activity);
      // SIGN_WITH_LOGIN and any other value share the dialog branch; only SIGN_WITH_EDS opens the
      // storage.
      switch (signInProcess) {
        case SIGN_WITH_EDS:
          Intent intent = new Intent(activity, ElectronicStorageActivity.class);
          activity.startActivity(intent);
          break;
        case SIGN_WITH_LOGIN:
        default:
          Log.w(TAG, "SIGN_WITH_LOGIN");
          // Declared final so the close listener below can dismiss this same dialog.
          final CustomDialog error = new CustomDialog(activity, CustomDialog.DIALOG_TYPE_CLOSE);
          error.setCloseButtonLabel(activity.getString(R.string.electronic_storage_ok_button));
          error.setTitle(activity.getString(R.string.please_register));
          error.setMessage(activity.getString(R.string.electronic_storage_not_logged_message));
          // Closing the dialog opens ActivationActivity with the "close" and "goToEds" extras set
          // to true.
          error.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
              error.dismiss();
              Intent i = new Intent(activity, ActivationActivity.class);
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

  @Override
  public void filter(DocumentFilter documentFilter) {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
    // The instanceof check drops the filter when another screen, such as an information or preview
    // fragment, is in the container.
    if (fragment != null && fragment instanceof ElectronicStorageFragment) {
      ((ElectronicStorageFragment) fragment).filter(documentFilter);
    }
  }
}
