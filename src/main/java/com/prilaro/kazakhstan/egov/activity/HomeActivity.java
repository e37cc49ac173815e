/*
 * Runs the app's home screen: a navigation drawer, a fragment container that starts with
 * ServiceGroupsFragment, and an action-bar search that turns matching catalog services of group 1
 * into suggestion rows. switchContent maps the numeric position constants either to a fragment
 * replacement in the container or to a started activity, and it closes the drawer every time.
 * Location fixes from the network and GPS providers are saved as JSON in shared preferences, and
 * provider toggles start or stop UserLocationService, which onStart also starts and onStop stops.
 * Login state and the SSO service follow the lifecycle: onResume marks the user logged in, and
 * onDestroy clears that unless the static FLAG_CHANGE_LANGUAGE was set by onActivityResult before
 * a self-restart. The back key sends secondary fragments back to the service groups and otherwise
 * needs a second press within two seconds to leave.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.ServicesSearchAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.exceptions.ServiceNotImplementedException;
import com.prilaro.kazakhstan.egov.fragment.AllFavouritesFragment;
import com.prilaro.kazakhstan.egov.fragment.CallSupportFragment;
import com.prilaro.kazakhstan.egov.fragment.MyCabinetFragment;
import com.prilaro.kazakhstan.egov.fragment.NearbyFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceGroupsFragment;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.activation.AccountData;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;
import com.prilaro.kazakhstan.egov.model.LocationDate;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.Place;
import com.prilaro.kazakhstan.egov.model.PlaceType;
import com.prilaro.kazakhstan.egov.model.StatisticsBuilder;
import com.prilaro.kazakhstan.egov.provider.Contract;
import com.prilaro.kazakhstan.egov.provider.Database;
import com.prilaro.kazakhstan.egov.services.SSOService;
import com.prilaro.kazakhstan.egov.services.UserLocationService;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.NotLoggedUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the MyCabinetFragment callback interface by supplying the profile and avatar that are
 * kept in the launching intent's extras.
 */
public class HomeActivity extends BaseActivity implements MyCabinetFragment.MyCabinetFragmentInterface {

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply carrying it makes the activity
     * restart itself with its own intent.
     */
    private final int REFRESH_APP = 100;

    /**
     * Position codes passed to switchContent, where each case selects one fragment or one
     * activity. LANGUAGE_SETTINGS and USER_DETAIL_ACTIVITY have no case there, so they reach the
     * default branch and only close the drawer.
     */
    public static final int SERVICE_GROUPS_CONTAINER_FRAGMENT = 1;
    public static final int ONE_INBOX_ACTIVITY = 2;
    public static final int NEARBY_FRAGMENT = 3;
    public static final int ALL_FAVOURITES_FRAGMENT = 4;
    public static final int PROPERTIES_ACTIVITY = 5;
    public static final int SUPPORT_ACTIVITY = 6;
    public static final int SETTINGS_ACTIVITY = 7;
    public static final int LANGUAGE_SETTINGS = 8;
    public static final int CALL_SUPPORT_ACTIVITY = 9;
    public static final int USER_DETAIL_ACTIVITY = 0;


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private SearchView mSearchView;
    private SearchManager mSearchManager;
    private ServicesSearchAdapter mServicesSearchAdapter;
    /**
     * Static so that it outlives the finish-and-restart in onActivityResult, which sets it to
     * true; the finishing instance's onDestroy reads it and sets it back to false.
     */
    public static boolean FLAG_CHANGE_LANGUAGE = false;

    /**
     * Reset to zero and null once a notification launch has been forwarded to the inbox in
     * onCreate.
     */
    private int gcmNotificationId = 0;
    private String gcmNotificationType;

    /**
     * Set by the first back press in leaveApp and cleared by a Handler two seconds later; a second
     * press while it is true leaves the app.
     */
    private boolean mLeaveApp;

    private MgovRequest<ArrayList<PlaceType>> nearbyRequest;
    /**
     * Read by SavePlacesAsyncTask, which writes every type with a non-empty search key into the
     * local place tables.
     */
    private PlaceType[] mPlaceTypes;
    /**
     * Created once per activity instance; an AsyncTask object can be executed only once, so any
     * further save needs a new instance.
     */
    private SavePlacesAsyncTask savePlacesAsyncTask = new SavePlacesAsyncTask();

    /**
     * Kept as a field so that onDestroy can unregister the listener that onCreate attached to it.
     */
    private LocationManager lm;
    private Location location;
    private int counterRequestPlaceTypes = 5;
    /**
     * One Intent object is reused to start and stop UserLocationService from onStart, onStop and
     * the location listener.
     */
    Intent userLocationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Hardware acceleration is requested only on API levels above Jelly Bean (16), that is on
        // 17 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        Log.v("msisdn", SharedPreferencesUtils.getMsisdn(this));
        setContentView(R.layout.activity_home);

        mLeaveApp = false;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            // The network provider's last fix is saved right away, so a position exists before the
            // first update arrives; a null last fix is ignored by
            // updateCoordenatesOnSharedPreferences. After that, updates are requested with a
            // minimum interval of 300000 ms (five minutes) and a minimum distance of 10 metres.
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                updateCoordenatesOnSharedPreferences(location);
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 10, mLocationListener);
            }
            // GPS gets the same listener and the same limits but no initial last-known fix. Both
            // providers write to the same preference entry, so the most recent fix from either one
            // replaces the other.
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 10, mLocationListener);
            }
        }
        // Set up the action bar.
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);

        // The inflated logo layout fills the whole action bar as a custom view, while the title is
        // hidden and the icon is made transparent. That leaves only the drawer indicator and the
        // logo visible.
        LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.action_bar_logo, null);
        actionbar.setCustomView(titleLayout,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        MyCabinetFragment mcf = (MyCabinetFragment) getSupportFragmentManager().findFragmentById(R.id.my_cabinet_fragment);

        // Create the ActionBarDrawerToggle.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.icn_menu_access, // Menu icon
                R.string.drawer_open,
                R.string.drawer_close) {
            // These overrides skip the super calls, so opening or closing the drawer does nothing
            // extra here; state changes are still passed to the base toggle.
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };

        // Besides listening to drawer events, the toggle needs syncState in onPostCreate and a
        // call in onConfigurationChanged, both of which appear below.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // On recreation the restored fragment is kept and the inbox is not opened again.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment f = new ServiceGroupsFragment();
            ft.add(R.id.fragment_container, f);
            ft.commit();
        }

        if (savedInstanceState == null && getIntent().getExtras() != null) {
            // A launch from a push notification carries EXTRA_GCM_NOTIFICATION_ID. In that case
            // all extras are forwarded to OneInboxActivityV2, which opens on top of the home
            // screen.
            if (getIntent().getExtras().containsKey(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID)) {
                Intent oneInboxActivityIntent = new Intent(this, OneInboxActivityV2.class);
                oneInboxActivityIntent.putExtras(getIntent().getExtras());
                startActivity(oneInboxActivityIntent);
                gcmNotificationId = 0;
                gcmNotificationType = null;
            }
        }

        userLocationService = new Intent(this, UserLocationService.class);

        // Tapping the logo in the custom action-bar view toggles the start drawer open or closed.
        LinearLayout logoLayout = (LinearLayout) findViewById(R.id.imageViewLayout);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starting service that tracks user location
        startService(userLocationService);

        // SSO starts only for a signed-in, non-guest user and only when the app has not just come
        // back from the background. The shared-preference flag records the start so that onDestroy
        // knows to stop the service.
        if (!SharedPreferencesUtils.getLoggedAsGuest(this)) {

            if (!MGovApplication.fromBackground) {
                startService(new Intent(this, SSOService.class));
                SharedPreferencesUtils.setServiceSSORunning(this, true);
            }

        }
    }

    @Override
    public void onResume() {

        // MGovApplication.fromBackground works as a one-shot flag: when it is set, it stops the
        // user from being marked logged in and is cleared here. onStart runs before onResume, so
        // onStart still sees the flag before it is cleared.
        if (!MGovApplication.fromBackground) {
            SharedPreferencesUtils.setLoggedIn(this, true);
        } else {
            MGovApplication.fromBackground = false;
        }

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home, menu);

        // The search widget is bound to the activity's searchable configuration. Every text change
        // rebuilds the suggestions through loadSearchData, and submit returns false so that the
        // SearchView's default submit handling runs.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getComponentName()));
        mSearchView.setQueryHint(getResources().getString(R.string.search_button));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                loadSearchData(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Case-insensitive substring test that applies the current configuration locale to both sides;
     * for example, the line "Tax Payment" matches the quote "pay". An empty quote would match
     * everything, but loadSearchData never passes one.
     */
    private boolean nameMatches(String line, String quote) {
        // Obtain the current locale
        Locale locale = getResources().getConfiguration().locale;
        return line.toLowerCase(locale).contains(quote.toLowerCase(locale));
    }

    /**
     * Appends one suggestion row whose values follow the column order of
     * ServicesQuery.PROJECTION_TYPES: id, text, source type, extra info (the service id), group
     * icon and image resource. A row with empty text is skipped, but the caller has already
     * advanced its counter, so the ids can skip a number.
     */
    private void addRowToCursor(String query, MatrixCursor matrixCursor, int id, String text, int source,
                                String extraInfo, int groupImage, int imageResource) {
        // Add the row only if it has a text
        if (!text.isEmpty()) {
            Object[] row = {id, text, source, extraInfo, groupImage, imageResource};
            matrixCursor.addRow(row);
        }
    }

    /**
     * Builds a new MatrixCursor for each non-empty query; a null or empty query leaves the
     * previous adapter in place. Results are grouped: a group header row and a section header row
     * are added just before the first match under them, followed by the matching service rows.
     */
    private void loadSearchData(String query) {
        if (query != null && !query.equals("")) {
            MatrixCursor matrixCursor = new MatrixCursor(ServicesSearchAdapter.ServicesQuery.PROJECTION_TYPES);
            // Row ids run 0, 1, 2 and so on in the order rows are added, across headers and
            // services alike.
            int row = 0;

            // Load the sections and services of group 1 if they are missing
            if (ServiceListManager.getInstance(this).getServiceGroupById(1) == null ||
                    ServiceListManager.getInstance(this).getServiceGroupById(1).getSections() == null) {
                // Subcategories and then services of group 1 are parsed on demand. Any failure is
                // only printed, and the null checks in the loop then skip the group, which leaves
                // the cursor empty.
                try {
                    ServiceListManager.getInstance(this).parseSubCategories(this, 1);
                    ServiceListManager.getInstance(this).parseServices(this, 1, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list holds a single element, so group 1 is the only group ever searched.
            List<CatalogCategory> groupCategories = new ArrayList<>(Arrays.asList(new CatalogCategory[]{ServiceListManager.getInstance(this).getServiceGroupById(1)}));

            // Get services
            for (CatalogCategory group : groupCategories) {
                if (group == null || group.getSections() == null) {
                    continue;
                }
                // Add group if we have results
                boolean groupAdded = false;
                // groupAdded is tracked per group and sectionAdded per section, so each header
                // appears once even when matches span the payment, service and help lists. For
                // example, the query "tax" matching one payment and one service in section A gives
                // row 0 for the group, row 1 for section A, row 2 for the payment and row 3 for
                // the service.
                for (CatalogSubCategory section : group.getSections()) {
                    boolean sectionAdded = false;
                    List<CatalogService> paymentServices = section.getServicesByType(ServiceListManager.ServiceType.PAYMENT);
                    for (CatalogService s : paymentServices) {
                        // Disabled services are never listed, even when their name matches.
                        if (nameMatches(s.getName().toString(), query) && s.isEnabled()) {
                            if (!groupAdded) {
                                groupAdded = true;
                                addRowToCursor(query, matrixCursor, row++, group.getName().toString(),
                                        ServicesSearchAdapter.ServiceSearchType.SERVICE_GROUP.getId(), "", group.getIcon(this), 0);
                            }
                            if (!sectionAdded) {
                                sectionAdded = true;
                                addRowToCursor(query, matrixCursor, row++, section.getName().toString(),
                                        ServicesSearchAdapter.ServiceSearchType.SERVICE_GROUP_SECTION.getId(), "", 0, section.getId());
                            }
                            addRowToCursor(query, matrixCursor, row++, s.getName().toString(),
                                    ServicesSearchAdapter.ServiceSearchType.PAYMENT.getId(), s.getId(), 0, 0);
                        }
                    }

                    List<CatalogService> services = section.getServicesByType(ServiceListManager.ServiceType.SERVICE);
                    for (CatalogService s : services) {
                        if (nameMatches(s.getName().toString(), query) && s.isEnabled()) {
                            if (!groupAdded) {
                                groupAdded = true;
                                addRowToCursor(query, matrixCursor, row++, group.getName().toString(),
                                        ServicesSearchAdapter.ServiceSearchType.SERVICE_GROUP.getId(), "", group.getIcon(this), 0);
                            }
                            if (!sectionAdded) {
                                sectionAdded = true;
                                addRowToCursor(query, matrixCursor, row++, section.getName().toString(),
                                        ServicesSearchAdapter.ServiceSearchType.SERVICE_GROUP_SECTION.getId(), "", 0, section.getId());
                            }
                            addRowToCursor(query, matrixCursor, row++, s.getName().toString(),
                                    ServicesSearchAdapter.ServiceSearchType.SERVICE.getId(), s.getId(), 0, 0);
                        }
                    }

                    List<CatalogService> helpServices = section.getServicesByType(ServiceListManager.ServiceType.HELP);
                    for (CatalogService s : helpServices) {
                        if (nameMatches(s.getName().toString(), query) && s.isEnabled()) {
                            if (!groupAdded) {
                                groupAdded = true;
                                addRowToCursor(query, matrixCursor, row++, group.getName().toString(),
                                        ServicesSearchAdapter.ServiceSearchType.SERVICE_GROUP.getId(), "", group.getIcon(this), 0);
                            }
                            if (!sectionAdded) {
                                sectionAdded = true;
                                addRowToCursor(query, matrixCursor, row++, section.getName().toString(),
                                        ServicesSearchAdapter.ServiceSearchType.SERVICE_GROUP_SECTION.getId(), "", 0, section.getId());
                            }
                            // Help matches are tagged with the SERVICE type, so clicking one goes
                            // through the same branch as a regular service.
                            addRowToCursor(query, matrixCursor, row++, s.getName().toString(),
                                    ServicesSearchAdapter.ServiceSearchType.SERVICE.getId(), s.getId(), 0, 0);
                        }
                    }

                }
            }

            // A new adapter is created on every text change and bound to the freshly built cursor.
            mServicesSearchAdapter = new ServicesSearchAdapter(this, matrixCursor, false);
            mServicesSearchAdapter.setBoldText(query);
            mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int rowPosition) {
                    boolean result = false;
                    Cursor cursor = ((Cursor) mServicesSearchAdapter.getItem(rowPosition));

                    // Only PAYMENT and SERVICE rows respond. A click on a group or section header
                    // returns false and leaves the SearchView's default handling in place.
                    switch (ServicesSearchAdapter.ServiceSearchType.fromInt(cursor.getInt(ServicesSearchAdapter.ServicesQuery.SERVICE_TYPE_INDEX))) {
                        case PAYMENT:
                        case SERVICE:
                            // The extra-info column holds the service id that addRowToCursor
                            // stored, and it is used here to look the service up again.
                            CatalogService service = ServiceListManager.getInstance(HomeActivity.this).
                                    getServiceById(cursor.getString(ServicesSearchAdapter.ServicesQuery.SERVICE_PREFIX_INDEX));

                            // There are three outcomes. If the prefix is not available, the
                            // unavailable dialog is shown. A guest tapping a service that is not
                            // activated but is accepted and implemented gets the not-logged-in
                            // alert. In every other case the service's own intent starts with its
                            // name as the action-bar title, or the unavailable dialog appears if
                            // getServiceIntent throws ServiceNotImplementedException.
                            if (!ServicePrefixEnum.isAvailable(service.getId())) {
                                serviceUnavailablePopup();
                            } else {
                                if (SharedPreferencesUtils.getLoggedAsGuest(HomeActivity.this) && !service.isActivated() && ServicePrefixEnum.isAccepted(service.getId()) && UrlEnum.isServiceImplemented(service.getId())) {
                                    NotLoggedUtils.ShowAlertNotLogged(HomeActivity.this, service.getId(), 20, service.getHTMLText(HomeActivity.this), service.getName().toString());
                                } else {
                                    try {
                                        Intent serviceIntent = service.getServiceIntent(HomeActivity.this);
                                        serviceIntent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName());
                                        startActivity(serviceIntent);
                                    } catch (ServiceNotImplementedException e) {
                                        e.printStackTrace();
                                        serviceUnavailablePopup();
                                    }
                                }
                            }

                            // Focus is cleared after every handled service click, whichever of the
                            // three outcomes occurred.
                            mSearchView.clearFocus();

                            result = true;
                            break;
                    }
                    return result;
                }
            });
            mSearchView.setSuggestionsAdapter(mServicesSearchAdapter);
        }
    }

    /**
     * Shared by both search click paths: a close-only dialog with a generic alert title and a
     * temporary-unavailability message.
     */
    private void serviceUnavailablePopup() {
        CustomDialog customDialog = new CustomDialog(this, CustomDialog.DIALOG_TYPE_CLOSE);
        customDialog.setTitle(R.string.title_alert);
        customDialog.setMessage(R.string.service_temporarily_unavailable);
        customDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Favourites is checked before the toggle. The toggle consumes the home button by opening
        // or closing the drawer.
        if (item.getItemId() == R.id.action_favorites) {
            switchContent(ALL_FAVOURITES_FRAGMENT, null);
            return true;

        } else if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Every title change is discarded, so the custom action-bar view stays as it is.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    /**
     * Uses Gravity.LEFT, while the rest of the class uses GravityCompat.START; the two refer to
     * the same side in a left-to-right layout.
     */
    public void setDrawerOpen(boolean drawerOpen) {
        if (!drawerOpen) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Swaps fragments or starts the activity for the given position
     */
    public void switchContent(int fragmentPosition, Bundle args) {
        // f stays null for the activity cases, for an unknown position and when the requested
        // fragment is already shown. In those cases no transaction happens.
        Fragment f = null;

        switch (fragmentPosition) {
            case SERVICE_GROUPS_CONTAINER_FRAGMENT:
                // Choosing the screen that is already in the container creates nothing new.
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceGroupsFragment)) {
                    f = new ServiceGroupsFragment();
                }
                break;
            case ONE_INBOX_ACTIVITY:
                Intent intent = new Intent(this, OneInboxActivityV2.class);
                startActivity(intent);
                break;
            case NEARBY_FRAGMENT:
                // Nearby needs Google Play services. If the availability check does not succeed,
                // only the error dialog appears and the container stays unchanged.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                    mapsErrorDialog();
                } else if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NearbyFragment)) {
                    f = new NearbyFragment();
                }
                break;
            case ALL_FAVOURITES_FRAGMENT:
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AllFavouritesFragment)) {
                    f = new AllFavouritesFragment();
                }
                break;
            case PROPERTIES_ACTIVITY:
                Intent intentProperties = new Intent(this, PropertiesActivity.class);
                startActivity(intentProperties);
                break;
            case SUPPORT_ACTIVITY:
                Intent intentSupport = new Intent(this, SupportActivity.class);
                startActivity(intentSupport);
                break;
            case SETTINGS_ACTIVITY:
                Intent mIntentSettings;
                // Guests get the settings activity meant for the open part, and signed-in users
                // get the full settings activity.
                if (!SharedPreferencesUtils.getLoggedAsGuest(this)) {
                    mIntentSettings = new Intent(this, SettingsActivity.class);
                } else {
                    mIntentSettings = new Intent(this, OpenPartSettingsActivityV2.class);
                }
                startActivity(mIntentSettings);
                break;
            case CALL_SUPPORT_ACTIVITY:
                // This case has no instanceof check, so choosing it again replaces the current
                // call-support screen with a new instance.
                f = new CallSupportFragment();
                break;
            default:
                break;
        }

        if (f != null) {
            // Before a fragment swap, the query is cleared without submitting (the false argument)
            // and the search field loses focus.
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The replace is not added to the back stack, so back navigation between these screens
            // is handled entirely by onBackPressed.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, f).commit();
        }
        // The drawer closes for every position, including activity starts and the default branch.
        mDrawerLayout.closeDrawers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The flag must be set before finish() so onDestroy keeps the login state. Reusing
        // getIntent() gives the restarted instance the same extras, profile and avatar included,
        // except the notification id, so the inbox is not opened again.
        if (requestCode == REFRESH_APP && resultCode == Activity.RESULT_OK) {
            HomeActivity.FLAG_CHANGE_LANGUAGE = true;
            Intent homeIntent = getIntent();
            homeIntent.removeExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            // The finishing instance's onDestroy resets the flag to false, so the flag affects
            // only this one teardown.
            finish();
            startActivity(homeIntent);
        }
    }

    /**
     * setCancelable(false) means the back key does not dismiss this dialog; only its close control
     * does.
     */
    public void mapsErrorDialog() {
        CustomDialog popupError = new CustomDialog(this, CustomDialog.DIALOG_TYPE_CLOSE);
        popupError.setTitle(R.string.title_error_gmaps);
        popupError.setCancelable(false);
        popupError.setMessage(getString(R.string.body_error_gmaps).toString());
        popupError.show();
    }


    @Override
    public void onBackPressed() {
        // Favourites, Nearby and Call support go back to a new ServiceGroupsFragment. On
        // ServiceGroupsFragment the press goes through leaveApp's double-press check, and any
        // other content, or none, gets the default back handling.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof AllFavouritesFragment || f instanceof NearbyFragment || f instanceof CallSupportFragment) {
            f = new ServiceGroupsFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, f).commit();
        } else if (f instanceof ServiceGroupsFragment || f instanceof CallSupportFragment) {
            leaveApp();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The first press sets mLeaveApp and shows a toast, and a second press within 2000 ms finishes
     * the activity. Guests first send a login-statistics event and finish only in its success or
     * error callback, so leaving waits for the network reply.
     */
    private void leaveApp() {

        if (mLeaveApp) {

            if (SharedPreferencesUtils.getLoggedAsGuest(this)) {
                AccountData.setLoginStatistics(this, "GUEST", "999999999999", true, "", new Response.Listener<StatisticsBuilder>() {

                    @Override
                    public void onResponse(StatisticsBuilder result) {

                        Log.d("Statistics event", result.statusMessage);
                        finish();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The status code is logged only when the error carries a network
                        // response; Volley timeouts and connection failures usually have none.
                        if (error != null && error.networkResponse != null) {
                            Log.d("Statistics event", Integer.toString(error.networkResponse.statusCode));
                        }
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else {
            mLeaveApp = true;
            Toast toast = Toast.makeText(this, getString(R.string.pressBackAgainToLeaveApp), Toast.LENGTH_SHORT);
            toast.show();

            // This Handler is created on the UI thread, so the reset also runs there. Once the
            // flag is cleared, a late second press shows the toast again instead of leaving.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    mLeaveApp = false;

                }
            }, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Together with the start in onStart, this keeps UserLocationService tied to the visible
        // part of the activity's lifecycle.
        stopService(userLocationService);
    }

    @Override
    public void onDestroy() {
        // Removes both provider subscriptions at once, because onCreate registered the same
        // listener for each.
        lm.removeUpdates(mLocationListener);
        // On a normal teardown the user is marked logged out, and the SSO service is stopped if
        // the shared flag says it is running. During the restart after REFRESH_APP the login state
        // is kept and the flag is used up.
        if(!FLAG_CHANGE_LANGUAGE) {
            SharedPreferencesUtils.setLoggedIn(this, false);

            if (SharedPreferencesUtils.isServiceSSORunning(this)) {
                stopService(new Intent(this, SSOService.class));
                SharedPreferencesUtils.setServiceSSORunning(this, false);
                Log.e("", "SSO Service STOPPED");
            }
        } else {
            FLAG_CHANGE_LANGUAGE = false;
        }
        super.onDestroy();
    }

    @Override
    public PersonProfile getPersonProfile() {
        // Reads the serialized profile from the launch intent's extras and returns null when the
        // extra is missing.
        if (getIntent().hasExtra(ExtrasUtils.EXTRA_PERSON_PROFILE)) {
            return (PersonProfile) getIntent().getExtras().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        } else {
            return null;
        }
    }

    @Override
    public Bitmap getAvatar() {
        // A pending avatar in preferences is a Base64 string. It is decoded once into a Bitmap,
        // stored in the intent as the avatar extra, and the preference is emptied, so later calls
        // return the stored extra. The result is null when neither source holds an image.
        if(!SharedPreferencesUtils.getNewAvatar(this).equals("")) {
            byte[] img = Base64.decode(SharedPreferencesUtils.getNewAvatar(this), Base64.DEFAULT);
            getIntent().putExtra(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, BitmapFactory.decodeByteArray(img, 0, img.length));
            SharedPreferencesUtils.setNewAvatar(this, "");
        }
        return (Bitmap) getIntent().getParcelableExtra(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
    }

    /**
     * Stores latitude, longitude and the current wall-clock time (not the fix's own time) as
     * LocationDate JSON, replacing the previous entry. Null fixes, such as a missing last-known
     * location, are ignored.
     */
    private void updateCoordenatesOnSharedPreferences(Location location) {
        if (location != null) {
            Log.e("LOCATION NEW LAT", "" + location.getLatitude());
            Log.e("LOCATION NEW LNG", "" + location.getLongitude());
            Log.e("TIME NEW", "" + new Date(System.currentTimeMillis()));
            LocationDate locationDate = new LocationDate();
            locationDate.setLatitude(location.getLatitude());
            locationDate.setLongitude(location.getLongitude());
            locationDate.setDate(System.currentTimeMillis());
            String json = new Gson().toJson(locationDate);
            SharedPreferencesUtils.setLocationDate(this, json);
        }
    }

    /**
     * Shared by both providers. Enabling or disabling any provider starts or stops
     * UserLocationService, whichever provider it was.
     */
    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            updateCoordenatesOnSharedPreferences(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            stopService(userLocationService);
        }

        @Override
        public void onProviderEnabled(String provider) {
            startService(userLocationService);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };

    /**
     * Rebuilds the local place cache on a background thread. It clears both tables through the
     * content provider, then inserts each PlaceType with a non-empty search key into place_types
     * and that type's places into places. onPostExecute records in preferences that the places
     * have been saved.
     */
    private class SavePlacesAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            Database dbHelper = new Database(HomeActivity.this);
            SQLiteDatabase sampleDB = dbHelper.getWritableDatabase();

            // Places are deleted before types. The deletes go through the ContentResolver, while
            // the inserts use the helper's SQLiteDatabase directly.
            HomeActivity.this.getContentResolver().delete(Contract.Place.CONTENT_URI, null, null);
            HomeActivity.this.getContentResolver().delete(Contract.PlaceType.CONTENT_URI, null, null);
            for (PlaceType pt : mPlaceTypes) {
                // A type with a null or empty search key is skipped together with all of its
                // places.
                if(pt.getSearchKey() != null && !pt.getSearchKey().equals("")) {
                    ContentValues placeType = new ContentValues();
                    placeType.put("place_type_status_id", pt.getStatusId());
                    placeType.put("place_type_place_type_id", pt.getPlaceTypeId());
                    placeType.put("place_type_name", pt.getName());
                    placeType.put("place_type_display_name_kz", pt.getDisplayNameKz());
                    placeType.put("place_type_display_name_ru", pt.getDisplayNameRu());
                    placeType.put("place_type_search_key", pt.getSearchKey());
                    sampleDB.insert("place_types", null, placeType);
                    Log.e("", "Saved New Place Type: " + pt.getSearchKey());

                    // Now we save the places of this type in the places table
                    sampleDB.beginTransaction();
                    for (Place p : pt.getPlaces()) {
                        ContentValues place = new ContentValues();
                        // Rows with coordinates outside latitude [-90, 90] or longitude [-180,
                        // 180] are dropped. For example, latitude 91 skips the row, while exactly
                        // 90, or a longitude of exactly -180, is kept.
                        if(!(p.getLatitude() > 90 || p.getLatitude() < -90) && !(p.getLongitude() > 180 || p.getLongitude() < -180)) {
                            place.put("place_latitude", p.getLatitude());
                            place.put("place_longitude", p.getLongitude());
                            place.put("place_place_type_id", p.getPlaceTypeId());
                            place.put("place_search_key", pt.getSearchKey());
                            place.put("place_imagepath", p.getImagePath());
                            place.put("place_display_address", p.getDisplayAddress());
                            place.put("place_id", p.getId());
                            place.put("place_status_id", p.getStatusId());
                            place.put("place_description", p.getDescription());
                            place.put("place_name", p.getName());
                            place.put("place_phone", p.getPhone());
                            place.put("place_fax", p.getFax());
                            place.put("place_external_id", p.getExternalId());
                            place.put("place_details", p.getDetails());
                            place.put("place_code", p.getCode());
                            place.put("place_city", p.getCity());
                            place.put("place_display_name", p.getDisplayName());
                            // Upper-case copy of the display name in the default locale, or an
                            // empty string when the name is null.
                            place.put("place_display_name_upper", p.getDisplayName() != null ? p.getDisplayName().toUpperCase(Locale.getDefault()) : "");
                            sampleDB.insert("places", null, place);
                        }
                    }
                    // All places of one type are inserted inside a single transaction; marking it
                    // successful before endTransaction commits them together.
                    sampleDB.setTransactionSuccessful();
                    sampleDB.endTransaction();
                    // The logged count covers every place of the type, including those dropped by
                    // the coordinate range check.
                    Log.e("", "Saving " + pt.getPlaces().size() + " New Places for " + pt.getSearchKey());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("", "Saved New Markers");
            SharedPreferencesUtils.setRequestedPlacesToMap(HomeActivity.this, true);
        }
    }

}
