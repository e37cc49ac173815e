/*
 * Hosts one payment or request fragment for a service. The fragment is chosen from the service
 * prefix in the activity bundle and from how the activity was started. onCreate builds the
 * fragment arguments from that bundle plus an action-bar title, picks the fragment class by
 * prefix, and commits it under a fixed tag only on a first launch; after recreation it finds the
 * restored fragment by that tag. onStart fills the service header and favourite toggle when the
 * container holds a ServiceInformationFragment, and falls back to the bundle's service name as the
 * title. The back button, up button and contact-picker callback act on the main fragment or the
 * back stack.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.AutofillContactFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServicePayRequestFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInfoDialogFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.fragment.s1001.PaymentLandTax;
import com.prilaro.kazakhstan.egov.fragment.s1003.SearchFragment;
import com.prilaro.kazakhstan.egov.fragment.s230.RequestFragment;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.model.approval.Action;
import com.prilaro.kazakhstan.egov.provider.Contract;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.io.Serializable;

public class BasePaymentActivity extends BaseServiceActivity implements AutofillContactFragment.OnChooseElementListener{
    private boolean mIsPaid;
    /**
     * Held for getServiceID and set only through setServiceID, so it stays null until a caller
     * sets it.
     */
    private String mServiceID;
    private Button mBackButton;
    /**
     * The fragment shown in R.id.container. It is also the target of onChooseElement and is
     * checked by the back button. It stays null when the prefix matches no branch.
     */
    private BaseFragment mMainFragment;
    /**
     * Used both when committing the fragment and when finding it again after recreation, so both
     * places must use the same value.
     */
    private static final String MAIN_FRAGMENT_TAG = "main_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        ActionBar ab = getSupportActionBar();

        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        ab.setHomeAsUpIndicator(getResources().getDrawable(
                R.drawable.icn_android_back_arrow_1));
        // The bundle extra becomes the arguments of the chosen fragment, so every key written into
        // b below reaches that fragment.
        Bundle b = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);
        if (b == null) {
            b = new Bundle();
        }

        // The title extra may be a MultiLanguageName, which is used through its toString, or an
        // Integer string resource id, which is resolved with getString. An id of -1, a null name
        // or any other type leaves no title in b.
        Serializable actionBarTitle = getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

        if (actionBarTitle instanceof MultiLanguageName) {
            MultiLanguageName serviceTitle = (MultiLanguageName) getIntent().getSerializableExtra(
                    ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
            if (serviceTitle != null) {
                b.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceTitle.toString());
            }
        } else if (actionBarTitle instanceof Integer) {
            int serviceId = getIntent().getIntExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);
            if (serviceId != -1) {
                b.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getString(serviceId));
            }
        }

        // This service prefix selects the fragment below; it is compared with the string that
        // get() returns for each ServicePrefixEnum value.
        String id = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);


        mBackButton = (Button) findViewById(R.id.previousButtonId);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no back stack entries, the activity finishes rather than popping to
                // an empty container.
                if (mMainFragment != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });

        mMainFragment = null;
        // A missing action extra is treated the same as REQUEST.
        StartActivityFrom startActivityFrom = (StartActivityFrom) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTION);
        if (startActivityFrom == null || startActivityFrom == StartActivityFrom.REQUEST) {
            if (id.equals(ServicePrefixEnum.K10_01.get())) {
                mMainFragment = PaymentLandTax.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.K10_02.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s1002.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.K10_03.get())) {
                mMainFragment = SearchFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.K10_04.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s1004.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P1_27.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s127.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P2_30.get())) {
                // When P2_30 starts as a fresh request, it gets an empty request number and the
                // continue-without-payment action code. Started as a CONTINUATION, it receives the
                // bundle as the caller sent it.
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, "");
                b.putSerializable(ExtrasUtils.DATA_ACTION_CODE, Action.ActionCode.CONTINUE_WITHOUT_PAYMENT);
                mMainFragment = RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P20_30.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2030.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P1_21.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s121.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P20_45.get())) {
                // Four prefixes share one generic fragment, told apart by the prefix written back
                // into the arguments. EXTRA_HAS_KNP is true for P20_45, P20_45p and P20_46, and
                // false for P20_47.
                b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_45.get());
                b.putBoolean(ExtrasUtils.EXTRA_HAS_KNP, true);
                mMainFragment = DefaultServicePayRequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P20_45p.get())) {
                b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_45p.get());
                b.putBoolean(ExtrasUtils.EXTRA_HAS_KNP, true);
                mMainFragment = DefaultServicePayRequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P20_46.get())) {
                b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_46.get());
                b.putBoolean(ExtrasUtils.EXTRA_HAS_KNP, true);
                mMainFragment = DefaultServicePayRequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P20_47.get())) {
                b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_47.get());
                b.putBoolean(ExtrasUtils.EXTRA_HAS_KNP, false);
                mMainFragment = DefaultServicePayRequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P20_50.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2050.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P21_02.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2102.RequestFragment.newInstance(b);
            }  else if (id.equals(ServicePrefixEnum.P21_03.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2103.RequestFragment.newInstance(b);
            }  else if (id.equals(ServicePrefixEnum.P21_04.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2104.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P3_061.get())) {
                mMainFragment =com.prilaro.kazakhstan.egov.fragment.s3061.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P10_01.get())) {
                mMainFragment =com.prilaro.kazakhstan.egov.fragment.sP1001.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P2_03.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s203.RequestFragment.newInstance(b);
            } else if (id.equals(ServicePrefixEnum.P2_04.get())) {
                mMainFragment = com.prilaro.kazakhstan.egov.fragment.s204.RequestFragment.newInstance(b);
            }
        } else if (startActivityFrom == StartActivityFrom.CONTINUATION) {
            // CONTINUATION handles only P2_30; any other prefix leaves mMainFragment null.
            if (id.equals(ServicePrefixEnum.P2_30.get())) {
                mMainFragment = RequestFragment.newInstance(b);
            }
        }
        // After recreation the fragment manager restores the committed fragment itself. The
        // instance built above is therefore dropped and the restored one is looked up by tag;
        // committing again would replace the restored fragment and lose its state.
        if (savedInstanceState != null) {
            mMainFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        } else if (mMainFragment != null) {
            // If no branch matched, nothing is committed and the container stays empty.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.container, mMainFragment, MAIN_FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header views are filled only while the container holds a ServiceInformationFragment
        // whose prefix is known to ServiceListManager.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ServiceInformationFragment
                && ServiceListManager.getInstance(this).getServiceById(((ServiceInformationFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getServicePrefix()) != null) {
            // Each getServiceById call in this block relies on the non-null result that the
            // condition above already checked for the same prefix.
            final ServiceInformationFragment infoFragment = (ServiceInformationFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            CatalogService catalogService = ServiceListManager.getInstance(this).getServiceById(
                    infoFragment.getServicePrefix());
            // The service's group supplies both icons: the list circle icon for the subtitle and
            // the details icon for the service image.
            CatalogCategory group = catalogService.getServiceGroupSection().getGroup();
            ImageView subTitleIcon = (ImageView) findViewById(R.id.sub_title_icon);
            subTitleIcon.setImageResource(group.getListCircleIcon(this));

            ImageView forwardActionImageView = (ImageView) findViewById(R.id.imageViewServiceIcon);
            forwardActionImageView.setImageResource(group.getDetailsIcon(this));

            TextView serviceGroupName = (TextView) findViewById(R.id.textViewServiceSubCategoryName);
            serviceGroupName.setText(ServiceListManager.getInstance(this).getServiceById(infoFragment.getServicePrefix()).getServiceGroupSection().getName().toString());

            TextView serviceName = (TextView) findViewById(R.id.textViewServiceName);
            serviceName.setText(ServiceListManager.getInstance(this).getServiceById(infoFragment.getServicePrefix()).getName().toString());

            findViewById(R.id.imageViewOpenServiceInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceInfoDialogFragment.start(getSupportFragmentManager(), infoFragment.getServicePrefix());
                }
            });

            final ImageView addServiceToFavouritesImageView = (ImageView) findViewById(R.id.imageViewAddServiceToFavourites);
            // The icon shows the stored favourite state when the screen starts. Each tap reads the
            // stored state again, flips it and swaps the icon to match. Example: a service that is
            // not a favourite shows the deselected icon, and one tap saves it as a favourite and
            // shows the selected icon.
            addServiceToFavouritesImageView.setImageResource(Contract.FavouriteService.isFavourite(this, infoFragment.getServicePrefix()) ? R.drawable.icn_favourite_service_selected : R.drawable.icn_favourite_service_deselected);
            addServiceToFavouritesImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Contract.FavouriteService.isFavourite(BasePaymentActivity.this, infoFragment.getServicePrefix())) {
                        Contract.FavouriteService.setFavourite(BasePaymentActivity.this, infoFragment.getServicePrefix(), false);
                        addServiceToFavouritesImageView.setImageResource(R.drawable.icn_favourite_service_deselected);
                    } else {
                        Contract.FavouriteService.setFavourite(BasePaymentActivity.this, infoFragment.getServicePrefix(), true);
                        addServiceToFavouritesImageView.setImageResource(R.drawable.icn_favourite_service_selected);
                    }

                }
            });
        }

        // The catalog service in the bundle names the screen only when the main fragment reports
        // no title of its own.
        CatalogService service = (CatalogService) getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM);
        if (mMainFragment != null && mMainFragment.getActionBarTitle() == null && service != null) {
            getSupportActionBar().setTitle(service.getName().toString());
        }
    }


    @Override
    public void setIsPaid(boolean state) {
        mIsPaid = state;
    }

    @Override
    public void setServiceID(String service) {
        mServiceID = service;

    }

    @Override
    public String getServiceID() {
        // Returns the value that setServiceID stored last, or null if it was never called.
        return mServiceID;
    }
    /**
     * Unlike BaseActivity, up always acts as the system Back key after hiding the keyboard. There
     * is no gateway-fragment check, and the item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hide Keyboard if it was shown and we selected the ActionBar Back
        // button.
        if (item.getItemId() == android.R.id.home) {
            View v = this.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onChooseElement(com.prilaro.kazakhstan.egov.model.Contract item) {
        if(mMainFragment instanceof AutofillContactFragment.OnChooseElementListener)
            ((AutofillContactFragment.OnChooseElementListener) mMainFragment).onChooseElement(item);
    }
}
