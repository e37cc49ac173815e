/*
 * Shows the licences found by a search as a list, or an empty-state text when there are none.
 * Tapping a row pushes the detail fragment for that licence onto the back stack, with the shared
 * request number and this service's prefix. Volley requests tagged with the service prefix are
 * cancelled when the fragment stops. On resume, focus moves to the root view and the keyboard is
 * hidden.
 */
package com.prilaro.kazakhstan.egov.fragment.sr03;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.adapters.LicensesListAdapter;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.LicenseBuilder;
import com.prilaro.kazakhstan.egov.model.Licenses;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

public class ResultSearchFragment extends ServiceInformationFragment {

    private View mRootView;

    /**
     * The same list backs the adapter and the click handler, so a row's position indexes straight
     * into it.
     */
    private ArrayList<Licenses> mLicenses;

    private String mRequestNumber;

    private TextView mEmptyTextView;
    private ListView mLicensesListView;
    private LicensesListAdapter mLicensesListAdapter;

    /**
     * The licence list and request number from the builder are stored as arguments, so they come
     * back after the fragment is recreated.
     */
    public static ResultSearchFragment newInstance(LicenseBuilder licenseBuilder) {
        ResultSearchFragment resultSearchFragment = new ResultSearchFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_LICENSES_LIST, licenseBuilder.licenses);
        args.putSerializable(ExtrasUtils.EXTRA_REQUEST_NUMBER, licenseBuilder.requestNumber);
        resultSearchFragment.setArguments(args);
        return resultSearchFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null; onCreateView then treats the list as empty.
        if (getArguments() != null) {
            mLicenses = (ArrayList<Licenses>) getArguments().getSerializable(
                    ExtrasUtils.EXTRA_LICENSES_LIST);
            mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        }

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_service_sr_03_result_search, container, false);
        mEmptyTextView = (TextView) mRootView.findViewById(R.id.empty_text_view);
        mLicensesListView = (ListView) mRootView.findViewById(R.id.licenses_listview);

        // A null list and an empty list both show only the empty-state text and attach no adapter
        // or click listener.
        if (mLicenses == null || mLicenses.size() == 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mLicensesListView.setVisibility(View.GONE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
            mLicensesListView.setVisibility(View.VISIBLE);

            mLicensesListAdapter = new LicensesListAdapter(getActivity(), mLicenses);
            mLicensesListView.setAdapter(mLicensesListAdapter);

            mLicensesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The detail screen replaces this list and is added to the back stack, so Back
                    // returns to the same results without another search.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, ResultFragment.newInstance(mLicenses.get(position),
                                    mRequestNumber, getServicePrefix()))
                            .addToBackStack(null).commit();
                }
            });

        }

        return mRootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued request tagged with this service's prefix, so no response reaches a
        // screen that is no longer visible.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.SR_03.get());
    }

    @Override
    public void onStart() {
        // getActivity is cast to BaseServiceActivity, so this fragment works only inside that
        // activity type.
        super.onStart();
        ((BaseServiceActivity)getActivity()).showHeader(true);
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_03.get())
                .getName().toString();
    }

    /**
     * This prefix is passed to each ResultFragment it opens, where it is used in the vote-status
     * query.
     */
    @Override public String getServicePrefix() {
        return ServicePrefixEnum.SR_03.get();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Задаем фокус на рутовую вью и прячем клавиатуру
        if (mRootView != null) {
            // The root must be focusable in touch mode to take focus away from any input field;
            // only then is the keyboard closed through the root's window token.
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

}
