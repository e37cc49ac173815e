/*
 * Builds a list with one row per inbox section type, then a surveys row and a billing row, each
 * loading until its count arrives. Every time the view is created it requests the first page of
 * each section, the billing history and one survey list per status type. The replies are stored in
 * fields and update the row counts. Tapping a row opens the matching screen only once that row's
 * data is stored. When push arguments are present, the reply for the notified section opens that
 * section and moves the push extras to it.
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.OneInboxAdapter;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.oneinbox.OneInboxSectionFragment.OneInboxSectionFragmentType;
import com.prilaro.kazakhstan.egov.fragment.oneinbox.OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType;
import com.prilaro.kazakhstan.egov.fragment.oneinbox.OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.BillingInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Messages;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2BaseInboxItem;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * One inbox start screen: one row per section type with its unread count. The first page of each
 * section is loaded here and handed to the OneInboxSectionFragment that a row opens. Push
 * notification arguments open the matching section, which then opens the notified item.
 */
public class OneInboxListFragmentTemp extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Rows follow the order of the section types.
     */
    private static final OneInboxSectionFragmentType[] SECTIONS = OneInboxSectionFragmentType.values();
    /**
     * Indexed by row: one title per section type in enum order, then the surveys and billing
     * titles. Its length must therefore equal SECTIONS.length + 2 for SECTION_TITLES[BILLING] to
     * exist.
     */
    private static final int[] SECTION_TITLES = {R.string.oneinbox_section_request_history,
            R.string.oneinbox_section_notifications, R.string.oneinbox_section_payment_history,
            R.string.oneinbox_section_surveys, R.string.oneinbox_section_billing};
    /**
     * Rows after the sections: surveys, then SMS billing.
     */
    private static final int SURVEYS = SECTIONS.length, BILLING = SECTIONS.length + 1;

    private OneInboxAdapter mAdapter;
    /**
     * First page of each section, null until it arrives.
     */
    private Messages<?>[] mSectionItems = new Messages<?>[SECTIONS.length];
    /**
     * Holds one survey list per status type, indexed by the status ordinal; index 0 is the one
     * checked before the surveys row opens.
     */
    private SurveyListBuilder[] mSurveys = new SurveyListBuilder[OneInboxSurveyListFragmentStatusType.values().length];
    /**
     * Billing reply, null until it arrives; the billing row opens only once it is set.
     */
    private BillingInfo mBilling;

    public static OneInboxListFragmentTemp newInstance() {
        return new OneInboxListFragmentTemp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one_inbox_list_temp, container, false);
        ArrayList<Integer> icons = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> counts = new ArrayList<>();
        ArrayList<Boolean> loading = new ArrayList<>();
        // Loops over the titles, not the sections, so the list also gets the surveys and billing
        // rows; every row starts with the count "0" and its loading flag set.
        for (int i = 0; i < SECTION_TITLES.length; i++) {
            icons.add(R.drawable.icn_welcome_oneinbox);
            titles.add(getString(SECTION_TITLES[i]));
            counts.add("0");
            loading.add(true);
        }
        mAdapter = new OneInboxAdapter(getActivity(), icons, titles, counts, loading);
        ListView listView = (ListView) rootView.findViewById(R.id.listViewSections);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reloaded with every new view, so the counts are fresh when returning from a section.
        for (int i = 0; i < SECTIONS.length; i++) {
            loadSection(i);
        }
        OneInboxData.V2BillingMessages(getActivity(), 0L, new Date().getTime(), 1, null, new Response.Listener<BillingInfo>() {
            @Override
            public void onResponse(BillingInfo response) {
                mBilling = response;
                // The billing count is the size of the returned record list, e.g. 7 records show
                // "7".
                mAdapter.setNewNotifications(BILLING, Integer.toString(response.billingHistory.recordList.size()));
            }
        }, errorListener(BILLING));
        // The survey list gets the published, archived and personal lists, in the order of the status types.
        for (final OneInboxSurveyListFragmentStatusType status : OneInboxSurveyListFragmentStatusType.values()) {
            Response.Listener<SurveyListBuilder> listener = new Response.Listener<SurveyListBuilder>() {
                @Override
                public void onResponse(SurveyListBuilder response) {
                    // Stored by status ordinal, so the array keeps the status order whatever order
                    // the replies arrive in; only the published list sets the surveys row count.
                    mSurveys[status.ordinal()] = response;
                    if (status == OneInboxSurveyListFragmentStatusType.PUBLISHED) {
                        mAdapter.setNewNotifications(SURVEYS, Long.toString(response.surveyCount));
                    }
                }
            };
            // The personal list has its own call without a status, while the other statuses share
            // one call that takes the status.
            if (status == OneInboxSurveyListFragmentStatusType.PERSONAL) {
                OneInboxData.V2GetSurveySectionPersonalDetails(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, listener, errorListener(SURVEYS));
            } else {
                OneInboxData.V2GetSurveySectionListDetails(getActivity(), status, OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, listener, errorListener(SURVEYS));
            }
        }
    }

    /**
     * Builds an error handler for one row that clears that row's loading flag and reports the
     * error. The survey requests all share the SURVEYS row, so any one of them failing clears it.
     */
    private Response.ErrorListener errorListener(final int row) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mAdapter.setIsLoading(row, false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every queued request tagged with OneInboxData.VOLLEY_TAG, not only this
        // screen's, so no reply updates the adapter of a destroyed view.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(OneInboxData.VOLLEY_TAG);
    }

    private void loadSection(final int section) {
        // The section's row index is also its index into SECTIONS and mSectionItems.
        OneInboxData.V2GetMessages(getActivity(), null, 20, 0, SECTIONS[section],
                new Response.Listener<Messages<V2BaseInboxItem>>() {
                    @Override
                    public void onResponse(Messages<V2BaseInboxItem> response) {
                        // Stored before the check below, because openSection reads the page from
                        // mSectionItems.
                        mSectionItems[section] = response;
                        mAdapter.setNewNotifications(section, Integer.toString(response.inboxContainer.unreadItemCount));
                        // When the push points at this section, its first reply opens the section
                        // without a tap. openSection removes the extras, so later reloads do not
                        // open it again.
                        if (getGCMSection() == section) {
                            openSection(section);
                        }
                    }
                }, errorListener(section));
    }

    /**
     * The section a push notification points to, or -1 without one. As in OneInboxSectionFragment,
     * only a positive ID counts, and a type other than request history or notification means a
     * payment.
     */
    private int getGCMSection() {
        // A missing ID reads as 0, so an ID of 0 or -3 gives -1 and nothing opens by itself.
        if (getArguments() == null || getArguments().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID) <= 0) {
            return -1;
        }
        String type = getArguments().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
        if (OneInboxSectionFragmentType.REQUEST_HISTORY.name().equals(type)) {
            return OneInboxSectionFragmentType.REQUEST_HISTORY.ordinal();
        } else if (OneInboxSectionFragmentType.NOTIFICATION.name().equals(type)) {
            return OneInboxSectionFragmentType.NOTIFICATION.ordinal();
        }
        // Any other type, including a missing one, maps to payment history; e.g. a positive ID
        // with no type opens the payment history section.
        return OneInboxSectionFragmentType.PAYMENT_HISTORY.ordinal();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row opens only once its first data has arrived.
        if (position == SURVEYS && mSurveys[0] != null) {
            // mSurveys[0] is the first status type's list, so the other survey lists may still be
            // null when the screen opens.
            changeFragment(OneInboxSurveyListFragment.newInstance(mSurveys, R.drawable.icn_welcome_oneinbox));
        } else if (position == BILLING && mBilling != null) {
            changeFragment(OneInboxBillingFragment.newInstance(mBilling, R.drawable.icn_welcome_oneinbox, SECTION_TITLES[BILLING]));
        } else if (position < SECTIONS.length && mSectionItems[position] != null) {
            openSection(position);
        }
    }

    private void openSection(int section) {
        OneInboxSectionFragment<?> fragment = OneInboxSectionFragment.newInstance(SECTIONS[section],
                mSectionItems[section], R.drawable.icn_welcome_oneinbox, SECTION_TITLES[section]);
        // Same test as in loadSection, so a tap on the notified section before its reply also
        // hands the extras on.
        if (getGCMSection() == section) {
            // The push extras are handed on to the section and removed here, so they open only once.
            fragment.getArguments().putInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, getArguments().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID));
            fragment.getArguments().putString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, getArguments().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE));
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
        }
        changeFragment(fragment);
    }

    private void changeFragment(android.support.v4.app.Fragment fragment) {
        // Added to the back stack so Back returns to this list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, fragment).commit();
    }
}
