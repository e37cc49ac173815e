/*
 * Shows the legal organizations found by a search, plus a signing button whose request parameters
 * come from a JSON string passed in with the results. newInstance packs both values into the
 * fragment arguments, and onCreate reads them back. onCreateView then binds the list through
 * OrganizationsAdapter and registers this fragment as the signing button's callback. The EDS,
 * MSign and OTP parameter methods all parse the same stored JSON, so the three signing paths send
 * identical data.
 */
package com.prilaro.kazakhstan.egov.fragment.sr10;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.OrganizationsAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.fragment.BaseServiceFragment;
import com.prilaro.kazakhstan.egov.model.LegalOrganization;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultSearchFragment extends BaseServiceFragment implements ButtonSignService.ButtonSignServiceInterface {

    /**
     * Both keys join the application package name with a fixed suffix. newInstance writes under
     * these keys and onCreate reads under the same ones.
     */
    private static final String EXTRA_ORGANIZATIONS = MGovApplication.PACKAGE_NAME + "P30_10.ORGANIZATIONS";
    private static final String EXTRA_JSON = MGovApplication.PACKAGE_NAME + "P30_10.JSON";

    private ButtonSignService mSignService;
    private ListView mListViewOrganizations;
    private LegalOrganization[] mOrganizations;
    private String mJson;

    public static ResultSearchFragment newInstance(LegalOrganization[] response, String json){

        ResultSearchFragment frag = new ResultSearchFragment();

        Bundle b = new Bundle();
        b.putSerializable(EXTRA_ORGANIZATIONS, response);
        // The string is stored with putSerializable but read back with getString. A String is
        // Serializable, so the lookup in onCreate finds the same value.
        b.putSerializable(EXTRA_JSON, json);
        frag.setArguments(b);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate relies on the arguments set by newInstance. Both values are read once and kept
        // in fields for the life of the fragment.
        mOrganizations = (LegalOrganization[])getArguments().getSerializable(EXTRA_ORGANIZATIONS);
        mJson = getArguments().getString(EXTRA_JSON);

    }

        @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_p_3010_result_search, container, false);

        mSignService = (ButtonSignService)rootView.findViewById(R.id.sign_service);
        // The callback gets this fragment, the service prefix and the current action bar title.
        // The cast requires the host to be an ActionBarActivity whose support action bar has a
        // title set.
        mSignService.setCallback(
                this,
                getServicePrefix(),
                ((ActionBarActivity)getActivity()).getSupportActionBar().getTitle().toString());

        mListViewOrganizations = (ListView)rootView.findViewById(R.id.list_view_organizations);
        mListViewOrganizations.setAdapter(new OrganizationsAdapter(getActivity(), mOrganizations));

        // Passing null clears any click handling, so list rows only display organizations.
        mListViewOrganizations.setOnItemClickListener(null);

        mListViewOrganizations.setEmptyView(rootView.findViewById(R.id.no_organizations_found));

        // With no organizations the empty view replaces the list, and the sign button is hidden
        // because there is nothing to sign.
        if(mListViewOrganizations.getAdapter().getCount() == 0) {
            mSignService.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P30_10.get();
    }

    @Override
    public JSONObject getParamsForEDS() {

        JSONObject object;

        // A string that fails to parse falls back to an empty object, so the signing flow
        // continues with no parameters instead of throwing.
        try {
            object = new JSONObject(mJson);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }

        return object;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // The same parsed object is returned, so MSign signing sends exactly the EDS parameters.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // The IIN comes from stored preferences for the current user, not from the search data.
        return SharedPreferencesUtils.getIin(getActivity());
    }
}
