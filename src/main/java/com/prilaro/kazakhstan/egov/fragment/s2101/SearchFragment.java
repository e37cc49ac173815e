/*
 * Lists the ways to search traffic violations, taken from the violations_search_types string
 * array, and opens the matching search form for the tapped row. The tapped label goes to that form
 * as its action bar title. On each start it opens the service info dialog unless the stored flag
 * for this service is set.
 */
package com.prilaro.kazakhstan.egov.fragment.s2101;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.ViolationSearchTypeListAdapter;
import com.prilaro.kazakhstan.egov.fragment.BaseListFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInfoDialogFragment;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

public class SearchFragment extends BaseListFragment {
    /**
     * Used to build the preference key "P21.01_info_showned" and passed to the info dialog; the
     * action bar title instead looks up the service through ServicePrefixEnum.P21_01.
     */
    public static final String SERVICE_PREFIX = "P21.01";

    public static SearchFragment newInstance(Bundle bundle) {
        SearchFragment fragment = new SearchFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String[] data = getResources().getStringArray(R.array.violations_search_types);

        ViolationSearchTypeListAdapter adapter = new ViolationSearchTypeListAdapter(getActivity(), data);

        setListAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog opens on every start for as long as the stored flag for this key is not set.
        if (!SharedPreferencesUtils.serviceShowned(getActivity(), SERVICE_PREFIX + "_info_showned")) {
            ServiceInfoDialogFragment.start(getActivity().getSupportFragmentManager(), SERVICE_PREFIX);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Fragment fragment = null;

        Bundle bundle = new Bundle();

        // The row's own label becomes the next screen's action bar title.
        bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, ((ViolationSearchTypeListAdapter) l.getAdapter()).getItem
                (position));

        // The cases follow the order of violations_search_types: VIN, CC, protocol, IIN, then
        // name. Reordering the array changes which form each row opens.
        switch (position) {
            case 0:
                fragment = VINSearchFragment.newInstance(bundle);
                break;
            case 1:
                fragment = CCSearchFragment.newInstance(bundle);
                break;
            case 2:
                fragment = ProtocolSearchFragment.newInstance(bundle);
                break;
            case 3:
            	fragment = IinSearchFragment.newInstance(bundle);
            	break;
            case 4:
            	fragment = NameFragment.newInstance(bundle);
            break;
        }

        // Added to the back stack so that Back returns to this list.
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,
                fragment).commit();
    }

    @Override
    public String getActionBarTitle() {
        // The title is the catalog name of the service registered under the P21_01 prefix.
        CatalogService service = ServiceListManager.getInstance(getActivity()).getServiceById
                (ServicePrefixEnum.P21_01.get());
        return service.getName().toString();
    }
}
