/*
 * Shows the BIN and full name of an Organization passed in the arguments and connects a signing
 * button to it. The button receives this fragment as its callback and asks it for the parameters
 * to sign. Each signing path (EDS, mobile signature, OTP) gets the same JSON, built from the
 * organization's BIN and the IIN stored in shared preferences.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.model.Organization;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationDetailFragment extends BaseFragment implements ButtonSignService.ButtonSignServiceInterface {

    private ButtonSignService mContinueButton;
    private Organization mOrganization;
    private TextView mBinTextView, mNameTextView;
    private String mServicePrefix;

    public static OrganizationDetailFragment newIntance(String servicePrefix, Organization organization){
        OrganizationDetailFragment fragment = new OrganizationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putSerializable(ExtrasUtils.EXTRA_DETAILS, organization);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate so they are ready before onCreateView and
        // getActionBarTitle run.
        mOrganization = (Organization)getArguments().getSerializable(ExtrasUtils.EXTRA_DETAILS);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization_detail, container, false);

        // Without an organization the layout is returned blank and the continue button gets no
        // callback.
        if (mOrganization!=null){
            mBinTextView = (TextView)view.findViewById(R.id.bin_textview);
            mBinTextView.setText(mOrganization.bin);

            mNameTextView = (TextView)view.findViewById(R.id.name_textview);
            mNameTextView.setText(mOrganization.fullName);

            mContinueButton = (ButtonSignService)view.findViewById(R.id.continue_button);
            // The title handed to the button is looked up by service prefix, so mServicePrefix
            // must match a service known to ServiceListManager.
            mContinueButton.setCallback(this, mServicePrefix, getActionBarTitle());
        }
        return view;
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getSignParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getSignParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getSignParams();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * A new object is built on every call, with the keys bin and declarantUin. If a put throws,
     * the exception is only printed and the object is returned with whatever was added before it.
     */
    private JSONObject getSignParams(){
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("bin", mOrganization.bin);
            jObject.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }
}
