/*
 * Lists organizations found by a search. When one is picked, it clears the fragment back stack and
 * replaces the container with a BIN search screen preloaded with that organization's BIN. The
 * service prefix and advanced-search flag arrive in the arguments and are passed on unchanged, so
 * the next screen works under the same service.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.OrganizationsListAdapter;
import com.prilaro.kazakhstan.egov.model.SearchedOrganization;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.util.ArrayList;
import java.util.Arrays;

public class OrganizationsSearchResultFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private SearchedOrganization[] mOrganizations;
    private OrganizationsListAdapter mEntitiesListAdapter;

    private ListView mDataListView;

    private String mServicePrefix;
    private boolean mHasAdvancedSearch;

    public static OrganizationsSearchResultFragment newInstance(String servicePrefix, boolean hasAdvancedSearch, SearchedOrganization[] organizations) {
        OrganizationsSearchResultFragment fragment = new OrganizationsSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, hasAdvancedSearch);
        bundle.putSerializable(ExtrasUtils.EXTRA_DETAILS, organizations);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mHasAdvancedSearch = getArguments().getBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH);
        // The array must be non-null, since onCreateView passes it to Arrays.asList.
        mOrganizations = (SearchedOrganization[])getArguments().getSerializable(ExtrasUtils.EXTRA_DETAILS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mEntitiesListAdapter = new OrganizationsListAdapter(getActivity());
        View view = inflater.inflate(R.layout.fragment_service_30_11_search_result, container, false);
        // Arrays.asList gives a fixed-size view of the array. Copying it into an ArrayList gives
        // the adapter its own resizable list.
        mEntitiesListAdapter.setData(new ArrayList<SearchedOrganization>(Arrays.asList(mOrganizations)));
        mDataListView = (ListView)view.findViewById(android.R.id.list);
        mDataListView.setAdapter(mEntitiesListAdapter);
        mDataListView.setOnItemClickListener(this);
        // With an empty array, the list shows the no_entities view instead of rows.
        mDataListView.setEmptyView(view.findViewById(R.id.no_entities));
        return view;
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchedOrganization child = (SearchedOrganization)parent.getItemAtPosition(position);

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The replacement
        // below is not added to the back stack, so Back does not return to these results.
        getActivity().getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        BinSearchFragment fragment = BinSearchFragment.newInstance(mServicePrefix, mHasAdvancedSearch, child.bin);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
