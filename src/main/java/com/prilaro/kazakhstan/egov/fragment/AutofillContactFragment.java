/*
 * Lists the contracts saved for one service and the user's IIN, fetched through
 * ServiceData.getContracts, and lets the user delete one or pick one. Deleting calls
 * ServiceData.deleteContract with the row's id and drops the row on success. Picking hands the
 * Contract to the host activity, which onAttach requires to implement OnChooseElementListener,
 * then pops the back stack and removes this fragment. A ProgressDialog covers each request; it is
 * dismissed in the callbacks or in onStop, which also cancels requests tagged with the service
 * prefix.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.ContractAdapter;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceData;
import com.prilaro.kazakhstan.egov.model.Contract;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

public class AutofillContactFragment extends BaseFragment {
    private ListView mDataListView;
    private ContractAdapter mAdapter;
    private OnChooseElementListener mCallback;
    /**
     * Read from the arguments in onCreate; it selects the contracts fetched, the empty-list
     * message and the tag that onStop cancels.
     */
    private String mServicePrefix;
    private ProgressDialog mProgressDialog;
    private TextView mEmptyListTextView;

    public static AutofillContactFragment newInstance(
            String servicePrefix, String serviceName, boolean isPhoneNumber
    )
    {
        final AutofillContactFragment fragment = new AutofillContactFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceName);
        bundle.putBoolean(ExtrasUtils.EXTRA_IS_PHONE_NUMBER, isPhoneNumber);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    )
    {


        // A new adapter is made each time the view is created, and the list is fetched again to
        // fill it.
        mAdapter = new ContractAdapter(
                getActivity(),
                getArguments().getBoolean(ExtrasUtils.EXTRA_IS_PHONE_NUMBER)
        );
        mAdapter.setOnRemoveClickListener(new ContractAdapter.OnRemoveClickListener() {
            @Override
            public void onRemove(View v, final int position) {
                // The position is captured at tap time; on success that index is removed from the
                // adapter's items and the list is redrawn.
                mProgressDialog = ProgressDialog.show(
                        getActivity(), "", getString(R.string.loading_popup)
                );
                changeViewState(false);
                ServiceData.deleteContract(
                        getActivity(), mServicePrefix, SharedPreferencesUtils
                                .getIin(getActivity()),
                        Long.toString(mAdapter.getItemId(position)),
                        new Response.Listener<Void>() {

                            @Override
                            public void onResponse(Void response) {
                                mProgressDialog.dismiss();
                                changeViewState(true);
                                mAdapter.getItems().remove(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mProgressDialog.dismiss();
                                changeViewState(true);
                                GlobalUtils
                                        .showErrorDialog(
                                                getString(R.string.dialog_technical_error),
                                                getActivity()
                                        );
                            }
                        }
                );
            }
        });

        View view = inflater.inflate(R.layout.fragment_autofill_contact, container, false);
        mEmptyListTextView = ((TextView) view.findViewById(R.id.empty_list_textview));
        // K10_01 gets a message about saved numbers; every other prefix gets the generic no-data
        // text.
        if (mServicePrefix.equals(ServicePrefixEnum.K10_01.get())) {
            mEmptyListTextView.setText(R.string.error_message_no_numbers_saved);
        } else {
            mEmptyListTextView.setText(R.string.no_data_found);
        }
        mDataListView = (ListView) view.findViewById(android.R.id.list);
        mDataListView.setAdapter(mAdapter);
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View itemView, int position, long id
            )
            {

                // The activity receives the contract before the transaction removes this fragment,
                // while it is still attached.
                mCallback.onChooseElement((Contract) parent.getItemAtPosition(position));
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                getActivity().getSupportFragmentManager().popBackStack();
                transaction.remove(AutofillContactFragment.this);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                transaction.commit();
            }
        });

        // Shown before the request; the success path, the error path and onStop each dismiss it.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        ServiceData.getContracts(
                getActivity(), mServicePrefix,
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<ArrayList<Contract>>() {
                    @Override
                    public void onResponse(
                            ArrayList<Contract> response
                    )
                    {
                        // A response that arrives after the fragment is detached is ignored,
                        // leaving the dialog to onStop.
                        if (getActivity() != null) {
                            // The empty view is set only when nothing came back; a non-empty
                            // response fills the adapter instead.
                            if (response.size() == 0) {
                                mDataListView.setEmptyView(mEmptyListTextView);
                                mProgressDialog.dismiss();
                            } else {
                                mAdapter.setItems(response);
                                mAdapter.notifyDataSetChanged();
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            mDataListView.setEmptyView(mEmptyListTextView);
                            mProgressDialog.dismiss();
                        }
                    }
                }
        );
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // whose message names the activity.
            mCallback = (OnChooseElementListener) activity;

        } catch (Exception e) {
            throw new ClassCastException(
                    activity.toString()
                            + "must implement OnChooseElementListener"
            );
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests whose tag equals the service prefix, so their callbacks do not
        // run after stop.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    @Override
    public String getActionBarTitle() {
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    /**
     * Implemented by the host activity to receive the contract chosen in the list.
     */
    public interface OnChooseElementListener {
        public void onChooseElement(Contract contract);
    }

    /**
     * Sets the focusable flags of each row currently attached to the ListView to the opposite of
     * enabled; rows created later keep their own settings.
     */
    private void changeViewState(boolean enabled) {
        for (int i = 0; i < mDataListView.getChildCount(); i++) {
            mDataListView.getChildAt(i).setFocusable(!enabled);
            mDataListView.getChildAt(i).setFocusableInTouchMode(!enabled);
        }
    }

}
