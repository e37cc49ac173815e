/*
 * Hosts one government-service flow in a single container. onCreate reads the start mode and the
 * activity bundle from the intent, picks one main fragment either by mode or by service prefix,
 * and commits it under a fixed tag. onStart then fills the header from the catalog entry of
 * whatever fragment sits in the container, and wires the info and favourite buttons. The static
 * start methods build the intent that onCreate reads, and restart relaunches the same service from
 * scratch. mMainFragment is shared by onCreate, the back button and onStart's title check.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseServiceFragment;
import com.prilaro.kazakhstan.egov.fragment.BinSearchFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultApprovalCertificateFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultCertificateFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServicePayDetailFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInfoDialogFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.fragment.s2507.DecisionFragment;
import com.prilaro.kazakhstan.egov.fragment.s4004.SearchFragment;
import com.prilaro.kazakhstan.egov.fragment.s511.RequestFragment;
import com.prilaro.kazakhstan.egov.fragment.s514.GetCertificateFragment;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.provider.Contract;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.io.IOException;
import java.io.Serializable;

public class BaseServiceActivity extends BaseActivity {

    /**
     * REQUEST, or a missing mode, makes onCreate choose the fragment by service prefix. The other
     * modes choose it by mode and pass the caller's bundle straight to the fragment.
     */
    public enum StartActivityFrom {
        REQUEST,
        CERTIFICATE_SIGN,
        REQUEST_DETAIL,
        CONTINUATION
    }

    /**
     * Fragment chosen in onCreate, or the one restored by tag after recreation. It stays null when
     * no branch matched, and then the container is left empty.
     */
    private BaseFragment mMainFragment;
    private boolean mIsApproved;
    private Button mBackButton;
    private String mServiceID;
    /**
     * Tag under which the main fragment is committed. onCreate looks it up again by this tag after
     * recreation.
     */
    private static final String MAIN_FRAGMENT_TAG = "service_main_fragment";

    @Override
    public void showHeader(boolean show) {
        // GONE rather than INVISIBLE, so the hidden header takes no layout space.
        if (!show) {
            findViewById(R.id.relativeLayoutHeader).setVisibility(View.GONE);
        } else {
            findViewById(R.id.relativeLayoutHeader).setVisibility(View.VISIBLE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // The theme must supply a support action bar; if this returns null, the next line throws.
        final ActionBar actionbar = getSupportActionBar();

        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionbar.setHomeAsUpIndicator(this.getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        // title extra can be a MultiLanguageName or a string resource id
        Bundle titleBundle = new Bundle();
        // Read as a Serializable so its type can be tested below. An int extra comes back boxed as
        // an Integer.
        Serializable actionBarTitle = getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

        BaseServiceActivity.StartActivityFrom startActivityFrom = (BaseServiceActivity.StartActivityFrom) getIntent().
                getSerializableExtra(ExtrasUtils.EXTRA_ACTION);

        if (actionBarTitle instanceof MultiLanguageName) {
            MultiLanguageName serviceTitle = (MultiLanguageName) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
            if (serviceTitle != null) {
                titleBundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceTitle.toString());
            }
        } else if (actionBarTitle instanceof Integer) {
            // -1 marks a missing resource id; in that case no title is put in the bundle.
            int serviceId = getIntent().getIntExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);
            if (serviceId != -1) {
                titleBundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getString(serviceId));
            }
        }

        // The prefix is read from the activity bundle, not from the top-level extra of the same
        // key. The bundle must be present, and the prefix must be non-null whenever a branch below
        // calls id.equals, or a NullPointerException is thrown.
        String id = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);

        mBackButton = (Button) findViewById(R.id.previousButtonId);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main fragment is committed without addToBackStack. So with no back-stack
                // entry, Back closes the activity instead of popping.
                if (mMainFragment != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });

        // Starts as null so that a mode or prefix with no matching branch leaves nothing to
        // commit.
        mMainFragment = null;


        // A non-REQUEST mode never reaches the prefix chain. For example, CONTINUATION with a
        // prefix other than P25_07 leaves mMainFragment null, and the container stays empty.
        if (startActivityFrom != null && startActivityFrom != StartActivityFrom.REQUEST) {
            Bundle bundle = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);

            if (startActivityFrom == StartActivityFrom.CERTIFICATE_SIGN) {
                mMainFragment = DefaultApprovalCertificateFragment.newInstance(bundle);
            } else if (startActivityFrom == StartActivityFrom.REQUEST_DETAIL) {
                mMainFragment = DefaultServicePayDetailFragment.newInstance(bundle);
            } else if (startActivityFrom == StartActivityFrom.CONTINUATION && id.equals(ServicePrefixEnum.P25_07.get())) {
                mMainFragment = DecisionFragment.newInstance(bundle);

            }

        } else if (id.equals(ServicePrefixEnum.P5_11.get())) {
            mMainFragment = RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P5_14.get())) {
            mMainFragment = GetCertificateFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P40_04.get())) {
            mMainFragment = SearchFragment.newInstance(titleBundle);

        } else if (id.equals(ServicePrefixEnum.P80_01.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s8001.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P3_05.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s305.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P3_08.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s308.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P3_14.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s314.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_01.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr01.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_02.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr02.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_03.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr03.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_04.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr04.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_05.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr05.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_07.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr07.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_08.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr08.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_09.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr09.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.SR_14.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr14.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P30_01.get())) {
            // These search branches receive the prefix and true instead of the title bundle, so
            // they get no title from the intent.
            mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_01.get(), true);
        } else if (id.equals(ServicePrefixEnum.P30_02.get())) {
            mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_02.get(), true);
        } else if (id.equals(ServicePrefixEnum.P30_03.get())) {
            mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_03.get(), true);
        } else if (id.equals(ServicePrefixEnum.P30_04.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s3004.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P30_05.get())) {

            mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_05.get(), true);
        } else if (id.equals(ServicePrefixEnum.P30_10.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sr10.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P30_11.get())) {
            mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_11.get(), true);

        } else if (id.equals(ServicePrefixEnum.S001.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.sS001.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P50_11.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s5011.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P6_24.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s624.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P6_31.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s631.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P7_03.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s703.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P7_01.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s701.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P6_04.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s604.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P6_08.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s608.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P7_02.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s702.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P1_10.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s110.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P25_01.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2501.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P22_02.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2202.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P25_10.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2510.RequestFragment.newInstance(titleBundle);
        } else if (id.equals(ServicePrefixEnum.P25_07.get())) {
            mMainFragment = com.prilaro.kazakhstan.egov.fragment.s2507.RequestFragment.newInstance(titleBundle);
        }
        // The fragment is committed only on first creation. On recreation the fragment restored
        // into the container is kept and becomes the main fragment again.
        if (savedInstanceState != null) {
            // After recreation the fragment built above is discarded in favour of the restored
            // one. This keeps the field and the container in step; it is null if nothing had been
            // committed.
            mMainFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        } else if (mMainFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, mMainFragment, MAIN_FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header is set up only when the container holds one of these two fragment types;
        // otherwise only the title step at the end runs.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ServiceInformationFragment
                || getSupportFragmentManager().findFragmentById(R.id.container) instanceof BaseServiceFragment) {
            final BaseServiceFragment infoFragment = (BaseServiceFragment) getSupportFragmentManager().findFragmentById(R.id.container);

            // The prefix is taken from the fragment itself, so the header matches what is actually
            // shown even after recreation.
            String servicePrefix = infoFragment.getServicePrefix();
            // Looks up the catalog entry for the header; a null result means the list has not been
            // loaded yet.
            CatalogService service = ServiceListManager.getInstance(this).getServiceById(servicePrefix);

            if (service == null) {
                // service list not loaded yet: parse it and look the service up again
                try {
                    ServiceListManager.getInstance(this).parseSubCategories(this, 1);
                    ServiceListManager.getInstance(this).parseServices(this, 1, 0);
                } catch (IOException e) {
                    // The error is only printed. The finally block then repeats the lookup, so a
                    // failed parse leaves service null and the header untouched.
                    e.printStackTrace();
                } finally {
                    service = ServiceListManager.getInstance(this).
                            getServiceById(infoFragment.getServicePrefix());
                }
            }

            if (service != null) {
                // Both header icons come from the service's group, and the subtitle comes from its
                // group section.
                final CatalogCategory group = service.getServiceGroupSection().getGroup();

                ImageView subTitleIcon = (ImageView) findViewById(R.id.sub_title_icon);
                subTitleIcon.setImageResource(group.getListCircleIcon(this));

                ((ImageView) findViewById(R.id.imageViewServiceIcon)).setImageResource(group.getDetailsIcon(BaseServiceActivity.this));
                ((TextView) findViewById(R.id.textViewServiceSubCategoryName)).setText(service.getServiceGroupSection().getName().toString());
                ((TextView) findViewById(R.id.textViewServiceName)).setText(service.getName().toString());
                findViewById(R.id.imageViewOpenServiceInfo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceInfoDialogFragment.start(BaseServiceActivity.this.getSupportFragmentManager(),
                                infoFragment.getServicePrefix());
                    }
                });

                final ImageView addServiceToFavouritesImageView = (ImageView) findViewById(R.id.imageViewAddServiceToFavourites);
                // The first icon shows the stored favourite state when the screen starts.
                addServiceToFavouritesImageView.setImageResource(Contract.FavouriteService.isFavourite(BaseServiceActivity.this, infoFragment.getServicePrefix()) ? R.drawable.icn_favourite_service_selected :
                        R.drawable.icn_favourite_service_deselected);

                addServiceToFavouritesImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the stored state on each click instead of keeping a local copy, so
                        // the toggle follows the stored value. Example: a favourite service is set
                        // to false and gets the deselected icon.
                        if (Contract.FavouriteService.isFavourite(BaseServiceActivity.this, infoFragment.getServicePrefix())) {
                            Contract.FavouriteService.setFavourite(BaseServiceActivity.this, infoFragment.getServicePrefix(), false);
                            addServiceToFavouritesImageView.setImageResource(R.drawable.icn_favourite_service_deselected);
                        } else {
                            Contract.FavouriteService.setFavourite(BaseServiceActivity.this, infoFragment.getServicePrefix(), true);
                            addServiceToFavouritesImageView.setImageResource(R.drawable.icn_favourite_service_selected);
                        }
                    }
                });
            }
        }

        // Reads the catalog entry passed by the caller in the activity bundle. A REQUEST-mode
        // bundle from start holds only the prefix, so this is null there.
        CatalogService service = (CatalogService) getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM);
        // The intent's service name is used only as a fallback, when the main fragment supplies no
        // title of its own.
        if (mMainFragment != null && mMainFragment.getActionBarTitle() == null && service != null) {
            getSupportActionBar().setTitle(service.getName().toString());
        }

    }

    public void setServiceID(String service) {
        mServiceID = service;
    }

    public String getServiceID() {
        return mServiceID;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            // The keyboard is hidden through the focused view's window token before leaving; if
            // nothing has focus, there is no keyboard to hide.
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            // The Up arrow acts exactly like the system Back key.
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setIsPaid(boolean state) {
        mIsApproved = state;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void fragmentManagerSetup() {

        // The listener finishes the activity once the back stack is empty; a non-empty stack
        // leaves the activity open.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backCount = getSupportFragmentManager().getBackStackEntryCount();

                if (backCount == 0) {
                    finish();

                } else {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

                    if (fragment instanceof DefaultCertificateFragment) {
                        DefaultCertificateFragment certificateFragment = (DefaultCertificateFragment) fragment;
                    }

                }
            }
        });
    }

    /**
     * Starts this activity for a new request of the given service.
     *
     * @param activity    the calling activity
     * @param serviceCode service prefix, e.g. P40_04
     * @param title       action bar title
     */
    public static void start(BaseActivity activity, String serviceCode, MultiLanguageName title) {
        // Opens a new request: the mode is REQUEST and no caller bundle is needed, because start
        // builds one.
        start(activity, serviceCode, title, StartActivityFrom.REQUEST, null);
    }

    /**
     * In REQUEST mode a fresh bundle is built that holds only the prefix. In any other mode the
     * caller's bundle is passed on as it is, and onCreate reads the prefix from it and hands it to
     * the chosen fragment.
     */
    public static void start(BaseActivity activity, String serviceCode, MultiLanguageName title, StartActivityFrom startActivityFrom, Bundle defaultApprovalCertificateBundle) {
        Intent intent = new Intent(activity, BaseServiceActivity.class);

        Bundle serviceBundle;

        if (startActivityFrom == StartActivityFrom.REQUEST) {
            serviceBundle = new Bundle();
            serviceBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, serviceCode);
            intent.putExtra(ExtrasUtils.EXTRA_ACTION, startActivityFrom);
        } else {
            serviceBundle = defaultApprovalCertificateBundle;
        }
        intent.putExtra(ExtrasUtils.EXTRA_ACTION, startActivityFrom);
        intent.putExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE, serviceBundle);
        // The prefix is also put at the top level, but onCreate reads only the copy inside the
        // activity bundle.
        intent.putExtra(ExtrasUtils.EXTRA_SERVICE_PREFIX, serviceCode);

        // The title travels as a MultiLanguageName; onCreate's Integer branch serves callers that
        // pass a string resource id by other means.
        intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, title);
        activity.startActivity(intent);
    }

    public void restart() {
        // Prefix and title are taken from the current intent, so the relaunch shows the same
        // service, always in REQUEST mode.
        String servicePrefix = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        MultiLanguageName serviceTitle = (MultiLanguageName) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

        BaseServiceActivity.start(this, servicePrefix, serviceTitle);
        // Finishing after the start call leaves the new instance in place of this one rather than
        // on top of it.
        this.finish();
    }
}
