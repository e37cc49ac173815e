/*
 * Lists the services of one group section and filters them by type with three toggle buttons:
 * services, payments and information. The group and section ids come from the arguments and
 * resolve through ServiceListManager to the category and sub-category that supply the header icon,
 * titles and per-type counts. A tapped row does one of three things: it shows an unavailable
 * popup, it shows a login prompt to guests and waits for the START_SERVICE result, or it starts
 * the service's activity directly. mTempService holds the service waiting on that prompt and is
 * saved in instance state, so the prompt's OK result can still start it after the fragment is
 * recreated.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.EmptyServiceActivity;
import com.prilaro.kazakhstan.egov.adapters.ServicesAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.exceptions.ServiceNotImplementedException;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.NotLoggedUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

/**
 * A fragment that displays a list of services
 * Depending on the serviceGroupId and serviceSectionId integers sent by arguments,
 * the selected service group and section are obtained from the ServiceListManager
 */
public class ServicesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed to the not-logged prompt and matched in onActivityResult.
     */
    public static final int START_SERVICE = 20;

    /**
     * Each id is 0 when its argument is missing, including when there are no arguments at all.
     */
    private int mServiceGroupId, mServiceListNumber, mServiceSectionId;
    private Button mServicesButton, mPaymentsButton, mInformationButton;
    private ListView mServiceList;
    private ServicesAdapter mAdapter;

    /**
     * The service waiting for the guest prompt's result. It is cleared only after a successful
     * start from onActivityResult.
     */
    private CatalogService mTempService;

    private static final String STATE_TEMP_SERVICE = "temp_service";

    /**
     * Only the group and section ids are stored, so mServiceListNumber reads as 0 for fragments
     * built here.
     */
    public static ServicesFragment newInstance(int groupID, int sectionID){
        ServicesFragment fragment = new ServicesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, groupID);
        bundle.putInt(ExtrasUtils.EXTRA_SERVICE_SECTION_ID, sectionID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mServiceGroupId = bundle.getInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, 0);
            mServiceSectionId = bundle.getInt(ExtrasUtils.EXTRA_SERVICE_SECTION_ID, 0);
            mServiceListNumber = bundle.getInt(ExtrasUtils.EXTRA_SERVICE_LIST_NUMBER, 0);
        }
        // Kept across recreation so the prompt's OK result can still start the service.
        if (savedInstanceState != null) {
            // The cast back to CatalogService pairs with putSerializable in onSaveInstanceState.
            // The value is null when no prompt was pending.
            mTempService = (CatalogService) savedInstanceState.getSerializable(STATE_TEMP_SERVICE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TEMP_SERVICE, mTempService);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CatalogCategory mServiceGroup = ServiceListManager.getInstance(getActivity()).getServiceGroupById(mServiceGroupId);
        // The section is looked up inside the group resolved from mServiceGroupId, using
        // mServiceSectionId.
        CatalogSubCategory mServiceGroupSection = ServiceListManager.getInstance(getActivity()).getServiceGroupById(mServiceGroupId).getSectionById(mServiceSectionId);

        // The adapter gets only the two ids and builds its own list. The filter keys "service",
        // "payment" and "help" are interpreted by ServicesAdapter.
        mAdapter = new ServicesAdapter(getActivity(), mServiceGroupId, mServiceSectionId);

        View view = inflater.inflate(R.layout.services_list, container, false);

        TextView tvEmptyList = (TextView) view.findViewById(R.id.tvEmptyList);

        mServiceList = (ListView) view.findViewById(R.id.lvServiceList);
        // enable filtering of list
        mServiceList.setTextFilterEnabled(true);
        mServiceList.setAdapter(mAdapter);

        // Header ---------------------------------------------------------------------
        mServicesButton = (Button) view.findViewById(R.id.services_button);
        // Count and label go on two lines, for example 5 services gives "5", a newline, then the
        // services title.
        mServicesButton.setText(String.format("%d\n%s", mServiceGroupSection.getServiceLength(), getString(R.string.title_services)));
        mServicesButton.setOnClickListener(this);

        // The first type with a non-zero count, in the order services, payments, information, is
        // selected and filtered. For example, counts 0, 3 and 2 disable Services and select
        // Payments with filter "payment". If all three counts are 0, every button is disabled and
        // no filter is applied.
        if (mServiceGroupSection.getServiceLength() == 0) {
            mServicesButton.setEnabled(false);
        }
        else {
            mServicesButton.setSelected(true);
            // Filter.filter runs asynchronously, so the list updates after onCreateView returns.
            mAdapter.getFilter().filter("service");
        }

        mPaymentsButton = (Button) view.findViewById(R.id.payments_button);
        mPaymentsButton.setText(String.format("%d\n%s", mServiceGroupSection.getPaymentLength(), getString(R.string.payments)));
        mPaymentsButton.setOnClickListener(this);

        if (mServiceGroupSection.getPaymentLength() == 0) {
            mPaymentsButton.setEnabled(false);
        }
        else if (!mServicesButton.isSelected()) {
            mPaymentsButton.setSelected(true);
            mAdapter.getFilter().filter("payment");
        }

        mInformationButton = (Button) view.findViewById(R.id.information_button);
        mInformationButton.setText(String.format("%d\n%s", mServiceGroupSection.getInformationLength(), getString(R.string.information)));
        mInformationButton.setOnClickListener(this);

        if (mServiceGroupSection.getInformationLength() == 0) {
            mInformationButton.setEnabled(false);
        }
        else if (!mServicesButton.isSelected() && !mPaymentsButton.isSelected()) {
            mInformationButton.setSelected(true);
            mAdapter.getFilter().filter("help");
        }

        String[] listFilters = getResources().getStringArray(R.array.service_types_filter);
        final ArrayAdapter<String> adapterFilter = new ArrayAdapter<>(getActivity(), R.layout.list_filter_row, listFilters);

        // binding info from the service group and section (CatalogCategory/CatalogSubCategory) to the UI
        // icon image
        ImageView serviceImage = (ImageView) view.findViewById(R.id.service_image);
        serviceImage.setImageResource(mServiceGroup.getDetailsIcon(getActivity()));

        // title
        TextView tvServiceName = (TextView) view.findViewById(R.id.tvServiceName);
        tvServiceName.setText(mServiceGroup.getName().toString());

        // sub title

        ImageView subTitleIcon = (ImageView) view.findViewById(R.id.sub_title_icon);
        subTitleIcon.setImageResource(mServiceGroup.getListCircleIcon(getActivity()));

        TextView subTitleTextView = (TextView) view.findViewById(R.id.sub_title_textview);
        subTitleTextView.setText(mServiceGroupSection.getName().toString());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The row listener is attached here, after onCreateView has created mServiceList.
        mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // getItem reads from the adapter's current filtered list, so the position refers
                // to the visible rows.
                final CatalogService service = mAdapter.getItem(position);
                // Availability is checked first, so an unavailable service never reaches the guest
                // prompt.
                if (!ServicePrefixEnum.isAvailable(service.getId())) {
                    serviceUnavailablePopup();
                }
                else if (SharedPreferencesUtils.getLoggedAsGuest(getActivity()) && !service.isActivated() && ServicePrefixEnum.isAccepted(service.getId())
                        && UrlEnum.isServiceImplemented(service.getId())) {
                    // This branch runs only for a guest whose service is not activated and whose
                    // id is both accepted and implemented. The service is stored before the prompt
                    // so that START_SERVICE's OK result can start it.
                    mTempService = service;
                    NotLoggedUtils.ShowAlertNotLogged(ServicesFragment.this, service.getId(), START_SERVICE, service.getHTMLText(getActivity()), service.getName().toString());
                }
                else {
                    startService(service);
                }
            }
        });

    }

    /**
     * Asks the service for its intent. When the intent is null or the id is not accepted,
     * EmptyServiceActivity is launched instead with the service as an extra. The service name goes
     * in as the action bar title. If getServiceIntent throws ServiceNotImplementedException, the
     * unavailable popup is shown and nothing starts.
     */
    private void startService(CatalogService service) {
        Intent intent = null;
        try {
            intent = service.getServiceIntent(getActivity());
            // if intent is NULL, the service we want to start doesn't have an
            // activity that implements it
            if (intent == null || !ServicePrefixEnum.isAccepted(service.getId())) {
                intent = new Intent( getActivity(), EmptyServiceActivity.class );
                intent.putExtra("service", service);
            }
            // takes over action bar title
            intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, service.getName());
            // launch service's activity
            startActivity(intent);
        } catch (ServiceNotImplementedException e1) {
            e1.printStackTrace();
            serviceUnavailablePopup();
        }
    }

    /**
     * Displays a simple warning that informs the user the service is
     * temporarily unavailable.
     */
    private void serviceUnavailablePopup() {
        CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        dialog.setTitle(R.string.title_alert);
        dialog.setMessage(R.string.service_temporarily_unavailable);
        dialog.show();
    }

    @Override
    public String getActionBarTitle() {

        return getString(R.string.servicesFragmentActionBarTitle);
    }

    @Override
    public void onClick(View v) {
        // Each button selects itself and deselects the other two. Filtering happens only when that
        // button was not already selected, so tapping the active tab again does nothing. Disabled
        // buttons never reach this handler.
        switch (v.getId()) {
            case R.id.services_button:
                if (!mServicesButton.isSelected()) {
                    mServicesButton.setSelected(true);
                    mPaymentsButton.setSelected(false);
                    mInformationButton.setSelected(false);
                    mAdapter.getFilter().filter("service");
                }
                break;

            case R.id.payments_button:
                if (!mPaymentsButton.isSelected()) {
                    mServicesButton.setSelected(false);
                    mPaymentsButton.setSelected(true);
                    mInformationButton.setSelected(false);
                    mAdapter.getFilter().filter("payment");
                }
                break;

            case R.id.information_button:
                if (!mInformationButton.isSelected()) {
                    mServicesButton.setSelected(false);
                    mPaymentsButton.setSelected(false);
                    mInformationButton.setSelected(true);
                    mAdapter.getFilter().filter("help");
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        switch (requestCode){
            case START_SERVICE:
                // Only an OK result with a pending service starts it, and the field is then
                // cleared so a later result cannot start it again. Other results leave
                // mTempService set until the next prompt replaces it.
                if(resultCode == Activity.RESULT_OK && mTempService != null){
                    startService(mTempService);
                    mTempService = null;
                }
                break;
            default:
                break;
        }
    }
}
