/*
 * Shows the violations from a search, received as a Serializable Violations argument, or a "no
 * violation" label when there are none. An IIN comes from the arguments or, when absent, from
 * stored preferences, and is passed with the tapped violation to ViolationDetailFragment.
 * Arguments are read in onCreate, and the list is built in onActivityCreated once the inflated
 * view exists.
 */
package com.prilaro.kazakhstan.egov.fragment.s2101;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.ViolationsListAdapter;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.model.Violation;
import com.prilaro.kazakhstan.egov.model.Violations;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class SearchResultFragment extends BaseFragment {
    private ViolationsListAdapter mViolationsListAdapter;
    private ListView mListView;
    /**
     * May be null when the no-argument factory is used, or may hold an empty list. Both cases lead
     * to the "no violation" label.
     */
    private Violations mViolations;
    private String mIin;

    public static SearchResultFragment newInstance(Violations violations) {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATIONS, violations);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The only factory that sets EXTRA_IIN; the other two leave onCreate to fall back to the
     * stored IIN.
     */
    public static SearchResultFragment newInstance(Violations violations, String iin) {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATIONS, violations);
        bundle.putString(ExtrasUtils.EXTRA_IIN, iin);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The bundle carries no violations, so this fragment always shows the "no violation" label.
     */
    public static SearchResultFragment newInstance() {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null because every factory sets a bundle, even the no-argument
        // one.
        mViolations = (Violations) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATIONS);
        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);

        // The name and protocol searches use the one-argument factory, so they reach this fallback
        // to the stored IIN.
        if (mIin == null) {
            mIin = SharedPreferencesUtils.getIin(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_21_01_search_result, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null Violations, a null list and an empty list all take the else branch and show the
        // label.
        if (mViolations != null && mViolations.violations != null && mViolations.violations.size() > 0) {
            mViolationsListAdapter = new ViolationsListAdapter(getActivity());
            mViolationsListAdapter.setData(mViolations);

            // The view is looked up here rather than in onCreateView because that method only
            // inflates and returns the layout.
            mListView = (ListView) getView().findViewById(R.id.violations_listview);
            mListView.setAdapter(mViolationsListAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes the same list given to the adapter, so this works
                    // only if the adapter keeps rows in list order.
                    Violation violation = mViolations.violations.get(position);

                    ViolationDetailFragment fragment = ViolationDetailFragment.newInstance(violation, mIin);

                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                }
            });
        } else {
            ((TextView) getView().findViewById(R.id.no_violation)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.searchResultFragmentActionBarTitle_2101);
    }
}
