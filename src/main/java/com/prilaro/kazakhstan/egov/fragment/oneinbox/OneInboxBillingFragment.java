/*
 * Shows a billing history list. The first page comes in as a BillingInfo argument, and more pages
 * are fetched as the user scrolls to the end. A filter dialog lets the user pick one of two source
 * systems, which reloads page 1, and the same mFilter goes with every page request. Tapping a
 * record opens it in OneInboxWebViewFragment. A menu item opens the mobile payment service,
 * prefilled with the phone number and operator from the first page. mLoading and the footer view
 * together mark a page load in progress, and onDestroy cancels queued requests tagged "oneinbox".
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.oneinbox.FiltersAdapter;
import com.prilaro.kazakhstan.egov.adapters.oneinbox.OneInboxBillingAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.BillingInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.BillingRecord;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Filter;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.SourceSystem;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Date;

/**
 * Billing History fragment
 *
 */
public class OneInboxBillingFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    // ************************ Constants ****************************

    /** Key for the argument which contains the title */
    public static final String TITLE_ID = "TITLE_ID";
    /** Key for the argument which contains the drawable */
    public static final String DRAWABLE_ID = "DRAWABLE_ID";
    /**
     * Argument key for the BillingInfo that fills the list at first.
     */
    public static final String BILLING = "BILLING";


    /**
     * Data from the arguments. It feeds the adapter and supplies the phone number and operator for
     * the payment menu item.
     */
    private BillingInfo mItems;
    /**
     * The selected source system; null means no filter.
     */
    private SourceSystem mFilter;
    /**
     * Built in onViewCreated from two fixed entries.
     */
    private ArrayList<SourceSystem> mFilters;
    private CustomDialog mFiltersDialog;
    private ListView mItemsListView;
    private OneInboxBillingAdapter mAdapter;
    private TextView mTextViewTitle;
    private View mFooterView;
    /**
     * True while a next-page request is in flight, so scrolling does not send another one.
     */
    private boolean mLoading;

    // ********************* Public Methods **************************

    /**
     * Returns a new instance of this fragment for the given billing data
     */
    public static OneInboxBillingFragment newInstance(BillingInfo mBillingData, int icnBilling, int titleBilling) {
        OneInboxBillingFragment frag = new OneInboxBillingFragment();
        Bundle b = new Bundle();
        b.putSerializable(BILLING, mBillingData);
        b.putInt(DRAWABLE_ID, icnBilling);
        b.putInt(TITLE_ID, titleBilling);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when built through newInstance; otherwise getArguments() is null
        // here.
        mItems = (BillingInfo) getArguments().getSerializable(BILLING);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.one_inbox_billing_fragment, container, false);

        // Init fields
        mFooterView = inflater.inflate(R.layout.footer_processing, null);
        setHasOptionsMenu(true);
        mLoading = false;
        mAdapter = new OneInboxBillingAdapter(getActivity(), mItems);
        mTextViewTitle = (TextView) rootView.findViewById(R.id.title_text_view);
        mItemsListView = (ListView) rootView.findViewById(R.id.listViewItems);
        mItemsListView.setOnScrollListener(this);
        mItemsListView.setOnItemClickListener(this);
        mItemsListView.setEmptyView(rootView.findViewById(R.id.empty_text_view));

        // Add the footer to the list (will be shown only when loading new
        // Items)

        mItemsListView.addFooterView(mFooterView, null, false);

        // Add the adapter to the list
        mItemsListView.setAdapter(mAdapter);
        // The footer is added before setAdapter and then removed. On older Android versions a
        // footer can only be added after setAdapter if the list already had one when the adapter
        // was set. The footer stays hidden until a page load starts.
        mItemsListView.removeFooterView(mFooterView);

        // Build the filters dialog
        mFiltersDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title text and its left-hand icon are resource ids from the arguments.
        mTextViewTitle.setText(getArguments().getInt(TITLE_ID));
        mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(getArguments().getInt(DRAWABLE_ID), 0, 0, 0);

        mFilters = BuildFilters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged "oneinbox" in the shared queue, so no callback reaches this
        // fragment after it is destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }

    /**
     * Two fixed filters with ids 0 and 1. Only the kkText field of each name is set, from string
     * resources.
     */
    private ArrayList<SourceSystem> BuildFilters() {
        ArrayList<SourceSystem> result = new ArrayList<>();
        SourceSystem fil1 = new SourceSystem();
        fil1.id = 0;
        fil1.code = "NOTIFICATION";
        fil1.name = new MultiLanguageText();
        fil1.name.kkText = getString(R.string.notification);

        SourceSystem fil2 = new SourceSystem();
        fil2.id = 1;
        fil2.code = "OTP_AUTH";
        fil2.name = new MultiLanguageText();
        fil2.name.kkText = getString(R.string.service_to_send_codes);
        result.add(fil1);
        result.add(fil2);

        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.one_inbox_billing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled. Unknown items return false, so other handlers can process them.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_payment_mobile_services:
                Intent intent = ServiceListManager.getServiceIntentInternal(getActivity(), ServicePrefixEnum.K10_02.get());
                // Writes into the bundle the service intent carries under EXTRA_ACTIVITY_BUNDLE,
                // which must be present, using the phone number and operator of the first page of
                // billing data.
                intent.getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).putString(ExtrasUtils.EXTRA_PHONE_NUMBER, mItems.billingHistory.billingInfo.phoneNumber);
                intent.getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).putString(ExtrasUtils.EXTRA_OPERATOR_NAME, mItems.billingHistory.billingInfo.operator);
                startActivity(intent);
                break;
            case R.id.filter:
                onFilterClick(item);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void RefreshFilters() {
        // A progress dialog blocks the screen until either callback dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));
        // Reloads page 1 over the range from 0 to the current time with the current filter (null
        // for all). setBillingData replaces the rows rather than appending them.
        OneInboxData.V2BillingMessages(getActivity(), 0L, new Date().getTime(), 1, mFilter, new Response.Listener<BillingInfo>() {
            @Override
            public void onResponse(BillingInfo response) {
                mAdapter.setBillingData(response);
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    private void onFilterClick(MenuItem item) {
        // Does nothing if the dialog is already open, so listeners and items are not reset while
        // it is shown.
        if (!mFiltersDialog.isShowing()) {
            // Set the title
            mFiltersDialog.setTitle(R.string.title_filter_by);
            // Set the Remove Filter button text
            mFiltersDialog.setCloseButtonLabel(R.string.remove_filter);
            // Set the remove filter action listener
            mFiltersDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    // Refreshes only when a filter was set, so removing an absent filter sends no
                    // request.
                    if (mFilter != null) {
                        mFilter = null;
                        RefreshFilters();
                    }
                    dialog.dismiss();
                }
            });
            // Set the adapter
            mFiltersDialog.setItems(
                    new FiltersAdapter(getActivity(), mFilters, mFilter),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Apply the filter if different of the current
                            // one
                            if (mFilter == null || !mFilter.getCode().equals(((Filter) parent.getItemAtPosition(position)).getCode())) {
                                mFilter = (SourceSystem) parent.getItemAtPosition(position);
                                RefreshFilters();
                            }
                            // Dismiss the dialog
                            mFiltersDialog.dismiss();
                        }
                    });
            // Show the dialog
            mFiltersDialog.show();
        }

    }
    @Override
    public void onScroll(
            AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {
        // Loads when no load is running, the last row is visible and the adapter reports more
        // pages. For example, first 10 plus visible 5 equals total 15, so it fires.
        if (!mLoading && firstVisibleItem + visibleItemCount == totalItemCount && mAdapter.hasMore()) {
            // Sets mLoading before the request, so the scroll callbacks that follow skip it.
            startLoadingMoreNotifs();
            OneInboxData.V2BillingMessages(
                    getActivity(), 0L, new Date().getTime(), mAdapter.getCurrentPage() + 1, mFilter, new Response.Listener<BillingInfo>() {
                        @Override
                        public void onResponse(BillingInfo response) {
                            // Both callbacks call stopLoadingMoreNotifs, so a failed page still
                            // lets the next scroll try again.
                            stopLoadingMoreNotifs();
                            mAdapter.addBillingData(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            stopLoadingMoreNotifs();
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    });
        }
    }

    private void startLoadingMoreNotifs() {
        mLoading = true;
        // The footer shows a loading row at the end of the list while a page is fetched.
        mItemsListView.addFooterView(mFooterView, null, false);
    }

    private void stopLoadingMoreNotifs() {
        mLoading = false;
        mItemsListView.removeFooterView(mFooterView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Get the notification item
        BillingRecord record = (BillingRecord) parent.getItemAtPosition(position);
        // Change the fragment
        changeFragment(OneInboxWebViewFragment.newInstance(record, getActivity()));

    }

    private void changeFragment(Fragment f) {
        // Replaces the container content and adds it to the back stack, so Back returns to this
        // list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null).replace(R.id.container, f).commit();
    }

}
