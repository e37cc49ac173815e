package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.oneinbox.OneInboxSurveySectionAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyPropertyTypesBuilder;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;

public class OneInboxSurveyListFragment extends BaseFragment implements View.OnClickListener,
        OneInboxSurveySectionAdapter.SurveyClickListenerInterface,
        AbsListView.OnScrollListener {
    /* Building Fragment argument tags */
    private final static String EXTRA_ONE_INBOX_SURVEY_SECTIONS_DATA =
            MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_SECTIONS_DATA";
    private final static String EXTRA_ONE_INBOX_SURVEY_SECTIONS_ICON_ID =
            MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_ICON_ID";
    private final static String FULL_MODE = "full";
    private OneInboxSurveySectionAdapter mAdapter;
    /* Tab Variables */
    private TextView mUserSurveysTabTextView, mArchiveTabTextView, mActiveTabTextView;
    private OneInboxSurveyListFragmentStatusType mCurrentTab;
    /* Switches between the loader and the content */
    private ViewSwitcher mViewSwitcher;
    /* Activity View Variables */
    private ProgressDialog mProgressDialog;
    private ListView mListView;
    private View mFooterView;
    private Dialog mFilterOptionsDialog;
    private CustomDialog mCategoryCustomDialog, mGovernmentAgenciesCustomDialog;
    private MGOVPicker mCategoryPicker, mGovernmentAgenciesPicker;
    /* Paging state */
    private boolean mLoading;
    /* Dialog Handler Object */
    private FilterDialogHandler mDialogListenerHandler;
    /* Survey Information Object and Errors */
    private SurveyListBuilder[] mSurveyListBuilder;
    private TextView mErrorTextView;
    private int mSurveyListBuilderCounter;
    private boolean mSurveyListBuilderErrorOccurred;
    private int mSurveyListBuilderRequestId;

    /* For use as a Fragment */
    public static OneInboxSurveyListFragment newInstance(SurveyListBuilder[] content, int drawableId) {
        OneInboxSurveyListFragment fragment = new OneInboxSurveyListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ONE_INBOX_SURVEY_SECTIONS_DATA, content);
        bundle.putInt(EXTRA_ONE_INBOX_SURVEY_SECTIONS_ICON_ID, drawableId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Read the survey sections from the fragment arguments */
        mSurveyListBuilder = (SurveyListBuilder[]) getArguments().getSerializable(
                EXTRA_ONE_INBOX_SURVEY_SECTIONS_DATA);

        /* Boolean value for AbsListView.OnScrollListener */
        mLoading = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one_inbox_survey_list,
                container,
                false);

        /* Building Footer Loading icon */
        mFooterView = inflater.inflate(R.layout.footer_processing, null);

        /* Assign the title */
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
        // The icon id comes from the arguments. An id of 0 leaves the title without a left
        // drawable.
        titleTextView.setCompoundDrawablesWithIntrinsicBounds( getArguments().getInt(EXTRA_ONE_INBOX_SURVEY_SECTIONS_ICON_ID), 0, 0, 0);

        /* If no content it defaults to a generic error message */
        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);

        // Find the list view
        mListView = (ListView) rootView.findViewById(R.id.one_inbox_survey_listview);

        // Set empty view
        mListView.setEmptyView(mErrorTextView);
        mListView.setOnScrollListener(this);

        /* Assign a viewSwitcher for normal and error request states */
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.view_switcher);

        /* Set active tab layout */
        mActiveTabTextView = (TextView) rootView.findViewById(R.id.active_tab_text_view);
        mActiveTabTextView.setOnClickListener(this);

        /* Set personal tab layout */
        mUserSurveysTabTextView = (TextView) rootView.findViewById(R.id.user_surveys_tab_text_view);
        mUserSurveysTabTextView.setOnClickListener(this);

        // Set archive tab layout
        mArchiveTabTextView = (TextView) rootView.findViewById(R.id.archive_tab_text_view);
        mArchiveTabTextView.setOnClickListener(this);

        /* Build the filter options dialog */
        mFilterOptionsDialog = createCustomMessageDialog(R.layout.message_pop_up_one_inbox_survey_filter);

        /* Bind both the Picker and the Dialog */
        mCategoryCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        // The pickers live inside the filter dialog's layout. This lookup only works because
        // createCustomMessageDialog already set that content view.
        mCategoryPicker = (MGOVPicker) mFilterOptionsDialog.findViewById(R.id.category_picker);
        mCategoryPicker.bindDialog(mCategoryCustomDialog);

        /* Bind both the Picker and the Dialog */
        mGovernmentAgenciesCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mGovernmentAgenciesPicker = (MGOVPicker) mFilterOptionsDialog.findViewById(R.id.government_agencies_picker);
        mGovernmentAgenciesPicker.bindDialog(mGovernmentAgenciesCustomDialog);

        /* Create a dialogue handler listener for managing all the possibilities of the custom dialogs */
        mDialogListenerHandler = new FilterDialogHandler();

        /* Apply Filter options for the data listBuilders */
        ButtonWithLoader applyFilterButton = (ButtonWithLoader) mFilterOptionsDialog.findViewById(R.id.apply_filter_button);
        applyFilterButton.setOnClickListener(mDialogListenerHandler);

        /* Clean Filter options for the data listBuilders */
        ButtonWithLoader cleanFilterButton = (ButtonWithLoader) mFilterOptionsDialog.findViewById(R.id.clean_filter_button);
        cleanFilterButton.setOnClickListener(mDialogListenerHandler);

        /* Start on the published tab */
        mCurrentTab = OneInboxSurveyListFragmentStatusType.PUBLISHED;

        /* Fill the tab corresponding to the tab selected */
        fillCurrentTabContent(mCurrentTab);

        /* Return the view to the attached Activity */
        return rootView;
    }

    @Override
    public void onClick(View view) {
        /* Set "Active on" TextView tabs */
        switch (view.getId()) {
            case R.id.active_tab_text_view:
                changeTabColorScheme(mArchiveTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme(mUserSurveysTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme((TextView) view, R.color.white, R.color.gray_light);
                mCurrentTab = OneInboxSurveyListFragmentStatusType.PUBLISHED;

                /* Fill the tab when we have data only */
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    fillCurrentTabContent(OneInboxSurveyListFragmentStatusType.PUBLISHED);
                }
                break;
            case R.id.user_surveys_tab_text_view:
                changeTabColorScheme(mActiveTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme(mArchiveTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme((TextView) view, R.color.white, R.color.gray_light);
                mCurrentTab = OneInboxSurveyListFragmentStatusType.PERSONAL;

                /* Fill the tab when we have data only */
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    fillCurrentTabContent(OneInboxSurveyListFragmentStatusType.PERSONAL);
                }
                break;
            case R.id.archive_tab_text_view:
                changeTabColorScheme(mActiveTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme(mUserSurveysTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme((TextView) view, R.color.white, R.color.gray_light);
                mCurrentTab = OneInboxSurveyListFragmentStatusType.ARCHIVED;

                /* Fill the tab when we have data only */
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    fillCurrentTabContent(OneInboxSurveyListFragmentStatusType.ARCHIVED);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Allowing the action bar for the fragment */
        setHasOptionsMenu(true);

        /* Is it activated from a GCM notification? */
        if (hasGCMNotification()) {
            /* Open the details regarding the notification */
            int gcmNotificationID = getArguments().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);

            /* Remove the extra for usage */
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);

            /* Open the related survey*/
            if (gcmNotificationID > 0) {
                openSurveyItem(gcmNotificationID);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued requests tagged "oneinbox" so their callbacks do not run against views
        // that are being released.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present
        inflater.inflate(R.menu.one_inbox_survey_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /* Handling the Toolbar items */
        switch (item.getItemId()) {
            case R.id.action_filter:
                /* Action for Filtering the results available from the Citizen */
                displayFilterOptions();
                break;
            case R.id.action_refresh:
                /* Need to validate if there was a filter other wise do general refresh */
                if (mDialogListenerHandler.isFilterCleaned()) {
                    /* Do a blank refresh */
                    requestSurveyData();
                } else {
                    /* Apply filter search */
                    requestSurveyData(mDialogListenerHandler.mCategoryId, mDialogListenerHandler.mGovernmentAgencyId);
                }
                break;
        }

        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    /**
     * Opens the detailed survey information
     *
     * @param id the survey id
     */
    @Override
    public void displaySurveyDetailedInformation(long id) {
        /* Open survey */
        openSurveyItem(id);
    }

    /**
     * Requests the detailed survey and opens it
     *
     * @param surveyID the survey id
     */
    private void openSurveyItem(long surveyID) {
        /* Start preparing the display data for the survey */
        mProgressDialog = ProgressDialog.show(getActivity(),
                "",
                getString(R.string.loading_popup));

        /* Request the default survey object -> default because we assume the user is using his default language */
        OneInboxData.V2GetSurveyDetailedInformation(
                getActivity(),
                OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                surveyID,
                FULL_MODE,
                new Response.Listener<SurveyListBuilder.SurveyDetailedInfo>() {
                    @Override
                    public void onResponse(SurveyListBuilder.SurveyDetailedInfo surveyDetailedInfo) {
                        // Dismissed first so the progress dialog closes on every outcome,
                        // including the early returns below.
                        mProgressDialog.dismiss();

                        /* If the detailed information is null open up an error message and return */
                        if (surveyDetailedInfo == null) {
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                            return;
                        }

                        /* If the survey has no questions show an error message
                           and do not continue */
                        if (surveyDetailedInfo.questionCount <= 0) {

                            // The error dialog is posted to the view's queue and runs after this
                            // callback returns, not inside it.
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    GlobalUtils.showErrorDialog(getString(R.string.survey_questions_unavailable_error_message), getActivity());
                                }
                            });

                            return;
                        }

                        /* Build the detailed survey fragment */
                        changeFragment(OneInboxSurveyFragment.newInstance(surveyDetailedInfo));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                }
        );
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reached the last item of the list
        if (!mLoading && mAdapter != null && (firstVisibleItem + visibleItemCount) == totalItemCount) {

            // Do not request anymore if we have already request every single survey available
            if (mAdapter.getCount() >= mAdapter.getTotalNumberOfSurveys()) {
                return;
            }

            // Start Processing
            startLoadingMoreNotifs();
            final OneInboxSurveySectionAdapter adapter = mAdapter;

            // Request Data based on the index page
            switch (mCurrentTab) {
                // Corresponding to the active or the archived tab
                case ARCHIVED:
                case PUBLISHED:
                    // The next page is the adapter's current page plus one. After page 2 this asks
                    // for "3", and the response's own page number then replaces the stored one.
                    OneInboxData.V2GetSurveySectionListDetails(getActivity(), mCurrentTab,
                            OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, Long.toString(mAdapter.getCurrentPage() + 1L),
                            new Response.Listener<SurveyListBuilder>() {
                                @Override
                                public void onResponse(SurveyListBuilder surveyListBuilder) {
                                    if (adapter != mAdapter) {
                                        return;
                                    }

                                    stopLoadingMoreNotifs();

                                    if (surveyListBuilder != null) {
                                        // An empty or null page is treated as a server fault, not
                                        // as the end of the list. The end is meant to be caught
                                        // earlier by the total count check.
                                        if (surveyListBuilder.getSurveys().size() != 0) {
                                            // Sets the current page taken as a result from the last API call
                                            mAdapter.setCurrentPage(surveyListBuilder.page);

                                            // Add the new Surveys to the current ones stored in the ArrayList inside the adapter
                                            mAdapter.addItems(surveyListBuilder.getSurveys());

                                            return;
                                        }
                                    }

                                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    stopLoadingMoreNotifs();
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                }
                            }
                    );

                    break;
                case PERSONAL:
                    OneInboxData.V2GetSurveySectionPersonalDetails(getActivity(),
                            OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, Long.toString(mAdapter.getCurrentPage() + 1L),
                            new Response.Listener<SurveyListBuilder>() {
                                @Override
                                public void onResponse(SurveyListBuilder surveyListBuilder) {
                                    if (adapter != mAdapter) {
                                        return;
                                    }

                                    stopLoadingMoreNotifs();

                                    if (surveyListBuilder != null) {
                                        if (surveyListBuilder.getSurveys().size() != 0) {
                                            // Sets the current page taken as a result from the last API call
                                            mAdapter.setCurrentPage(surveyListBuilder.page);

                                            // Add the new Surveys to the current ones stored in the ArrayList inside the adapter
                                            mAdapter.addItems(surveyListBuilder.getSurveys());

                                            return;
                                        }
                                    }

                                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    stopLoadingMoreNotifs();
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                }
                            }
                    );

                    break;
            }
        }
    }

    /**
     * Sets a flag to prevent duplicate update requests (loading adapter), displays footer
     */
    private void startLoadingMoreNotifs() {
        // Sets the flag before the request so further scroll events do not start a duplicate page
        // load.
        mLoading = true;
        mListView.addFooterView(mFooterView, null, false);
    }

    /**
     * Sets a flag to allow update requests (done loading adapter), hides footer
     */
    private void stopLoadingMoreNotifs() {
        // Cleared on both success and error, so a failed page can be retried by scrolling again.
        mLoading = false;
        mListView.removeFooterView(mFooterView);
    }

    /**
     * Checks if the fragment was opened by a GCM notification click
     */
    private boolean hasGCMNotification() {
        // Arguments may be absent, so they are checked before the key lookup.
        return (getArguments() != null) && getArguments().containsKey(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
    }

    /**
     * Creates a generic Dialog window
     */
    private Dialog createCustomMessageDialog(int layoutId) {
        Dialog dialogMessage = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView. Android rejects window
        // features requested after content is set.
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(layoutId);

        return dialogMessage;
    }

    /**
     * Applies the background and text colors to a tab
     */
    private void changeTabColorScheme(TextView textViewField, int backgroundColorId, int textColorId) {
        textViewField.setBackgroundColor(getResources().getColor(backgroundColorId));
        textViewField.setTextColor(getResources().getColor(textColorId));
    }

    /**
     * Sends a fragment to the next screen in line
     */
    private void changeFragment(Fragment nextFragment) {
        // replace plus addToBackStack lets the back button return to this list. Returning
        // recreates the view and runs onCreateView and onViewCreated again.
        getActivity().getSupportFragmentManager().
                beginTransaction().
                addToBackStack(null).
                replace(R.id.container, nextFragment).
                commit();
    }

    /**
     * Sets the tab content depending on the tab selected
     *
     * @param tabSelected tells us which tab to adjust corresponding content for
     */
    private void fillCurrentTabContent(OneInboxSurveyListFragmentStatusType tabSelected) {
        /* Show the loader */
        mViewSwitcher.setDisplayedChild(0);

        /* Add the data in the prepareSectionData */
        switch (tabSelected) {
            case PUBLISHED:
                // The empty view's text is set per tab before the list is rebuilt, so an empty tab
                // names which section has no surveys.
                mErrorTextView.setText(getString(R.string.active_tab_not_found_error_message));
                prepareSectionData(mSurveyListBuilder[OneInboxSurveyListFragmentStatusType.PUBLISHED.ordinal()]);
                break;
            case ARCHIVED:
                mErrorTextView.setText(getString(R.string.archive_tab_not_found_error_message));
                prepareSectionData(mSurveyListBuilder[OneInboxSurveyListFragmentStatusType.ARCHIVED.ordinal()]);
                break;
            case PERSONAL:
                mErrorTextView.setText(getString(R.string.user_surveys_tab_not_found_error_message));
                prepareSectionData(mSurveyListBuilder[OneInboxSurveyListFragmentStatusType.PERSONAL.ordinal()]);
                break;
        }

        /* Show the content */
        mViewSwitcher.setDisplayedChild(1);
    }

    /**
     * Prepares the data to be displayed by the adapter
     *
     * @param sectionData the section to display
     */
    private void prepareSectionData(SurveyListBuilder sectionData) {
        if ((sectionData == null) || (sectionData.getSurveys().size() == 0)) {
            // An empty section gets a throwaway empty adapter so the list's empty view,
            // mErrorTextView, is shown with the message set for this tab. mAdapter is cleared
            // on this path so paging stops.
            mAdapter = null;
            mListView.setAdapter(new OneInboxSurveySectionAdapter(getActivity(),
                    new SurveyListBuilder(),
                    this));
        } else {
            mAdapter = new OneInboxSurveySectionAdapter(getActivity(), sectionData, this);

            // The footer is added before setAdapter so the ListView wraps the adapter with footer
            // support. On Android versions before KitKat, footers could only be added before an
            // adapter was set, and later paging calls add and remove this footer.
            mListView.addFooterView(mFooterView, null, false);

            // Attach the adapter to the list
            mListView.setAdapter(mAdapter);
        }

        /* Hide Footer */
        mListView.removeFooterView(mFooterView);

        /* Disable processing message */
        mLoading = false;
    }

    /**
     * Anchor method to call filtering options available
     */
    private void displayFilterOptions() {
        mFilterOptionsDialog.show();
    }

    /**
     * Request the Data Sets from the server
     */
    private void requestSurveyData() {
        /* Set the counter and the result to be false */
        mSurveyListBuilderCounter = 0;
        mSurveyListBuilderRequestId++;
        // Reset before any request is sent, since each response reads both fields to decide
        // whether it is the last one and whether to show content.
        mSurveyListBuilderErrorOccurred = false;

        /* Load a loader */
        mViewSwitcher.setDisplayedChild(0);

        /* Loading the non-personal sections of the SurveyListBuilder for the general tabs */
        for (OneInboxSurveyListFragmentStatusType statusType : OneInboxSurveyListFragmentStatusType.values()) {
            // PERSONAL is skipped here because it uses its own endpoint, requested after the loop.
            // All three sections still report through SurveyDataListHandler.
            if (statusType != OneInboxSurveyListFragmentStatusType.PERSONAL) {
                SurveyDataListHandler genericHandler = new SurveyDataListHandler(statusType);
                OneInboxData.V2GetSurveySectionListDetails(
                        getActivity(),
                        statusType,
                        OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                        genericHandler,
                        genericHandler
                );
            }
        }

        /* Loading the section of the SurveyListBuilder for the personal tab */
        SurveyDataListHandler personalHandler = new SurveyDataListHandler(OneInboxSurveyListFragmentStatusType.PERSONAL);
        OneInboxData.V2GetSurveySectionPersonalDetails(
                getActivity(),
                OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                personalHandler,
                personalHandler);
    }

    /**
     * Refresh the list of surveys given a certain criteria to be filtered down
     *
     * @param categoryID the category filter
     * @param governmentAgencyID the government agency filter
     */
    private void requestSurveyData(String categoryID, String governmentAgencyID) {
        /* Set the counter and the result to be false */
        mSurveyListBuilderCounter = 0;
        mSurveyListBuilderRequestId++;
        // Same reset as the unfiltered refresh. Responses from an earlier refresh that is still
        // pending are ignored.
        mSurveyListBuilderErrorOccurred = false;

        /* Load a loader */
        mViewSwitcher.setDisplayedChild(0);

        for (OneInboxSurveyListFragmentStatusType statusType : OneInboxSurveyListFragmentStatusType.values()) {
            // Same split as the unfiltered refresh. The loop covers the list sections, and
            // PERSONAL follows with the same filter ids.
            if (statusType != OneInboxSurveyListFragmentStatusType.PERSONAL) {
                SurveyDataListHandler genericListenerHandler = new SurveyDataListHandler(statusType);

                OneInboxData.V2GetSurveySectionListDetails(
                        getActivity(),
                        statusType,
                        OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                        categoryID,
                        governmentAgencyID,
                        genericListenerHandler,
                        genericListenerHandler
                );
            }
        }

        /* Loading the section of the SurveyListBuilder for the personal tab */
        SurveyDataListHandler personalListenerHandler = new SurveyDataListHandler(OneInboxSurveyListFragmentStatusType.PERSONAL);

        OneInboxData.V2GetSurveySectionPersonalDetails(
                getActivity(),
                OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                categoryID,
                governmentAgencyID,
                personalListenerHandler,
                personalListenerHandler
        );
    }

    /**
     * Filter Dialog Box Handler
     */
    private class FilterDialogHandler implements View.OnClickListener, CustomDialog.OnCloseClickListener {
        public String mCategoryId;
        public String mGovernmentAgencyId;

        /**
         * Constructor for the filter dialog handler
         */
        public FilterDialogHandler() {
            // Fires both picker requests as soon as the handler is built, which happens in
            // onCreateView.
            initializeDialogMessageBox();
        }

        /**
         * Will allow us to detect the click of a dialog button
         *
         * @param view the clicked view
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.apply_filter_button:
                    /* Hide the dialog */
                    mFilterOptionsDialog.dismiss();

                    /* Request with the filters available .e.g categoryID, governmentAgencyID */
                    requestSurveyData(mCategoryId, mGovernmentAgencyId);
                    break;
                case R.id.clean_filter_button:
                    /* Hide the dialog */
                    mFilterOptionsDialog.dismiss();

                    /* Clean the search sentence */
                    cleanSearchContent();

                    /* Request without filters */
                    requestSurveyData();

                    break;
            }
        }

        /**
         * Will allow us to detect the click of a dialog close button
         *
         * @param dialog the dialog whose close button was clicked
         */
        @Override
        public void onClick(CustomDialog dialog) {
            /* Close all modal windows attached */
            dialog.dismiss();
            // Closing a picker's error dialog also closes the filter dialog behind it.
            mFilterOptionsDialog.dismiss();
        }

        /**
         * Simple method to know if there was something searched of it not
         */
        public boolean isFilterCleaned() {
            // True only when both ids are empty. A refresh with only one filter chosen keeps that
            // filter. Both ids start as "" from cleanSearchContent, so neither is null.
            return mCategoryId.isEmpty() && mGovernmentAgencyId.isEmpty();
        }

        /**
         * Initialize the Dialog Boxes of the handler for the system
         */
        private void initializeDialogMessageBox() {
            /* Load the categories for selection */
            getCategoriesAvailable();

            /* Load the government agencies for selection */
            getGovernmentAgenciesAvailable();

            /* Clean search options */
            cleanSearchContent();
        }

        private void cleanSearchContent() {
            // Empty strings mark "no filter". isFilterCleaned reads them, so they must not be set
            // to null.
            mCategoryId = "";
            mGovernmentAgencyId = "";
        }

        /**
         * Loads the available categories into the category picker dialog
         */
        private void getCategoriesAvailable() {
            mCategoryCustomDialog.getCloseButton().toggleLoader(true);

            OneInboxData.V2GetSurveySectionCategoryTypesAvailable(
                    getActivity(),
                    OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                    new Response.Listener<ArrayList<SurveyPropertyTypesBuilder>>() {
                        @Override
                        public void onResponse(ArrayList<SurveyPropertyTypesBuilder> surveyCategories) {
                            /* Only if the activity exists */
                            if (getActivity() != null) {
                                mCategoryCustomDialog.getCloseButton().toggleLoader(false);

                                /* If there are no categories cancel the requests and show an error */
                                if ((surveyCategories == null) || (surveyCategories.size() == 0)) {
                                    // An empty category list cancels every queued request tagged
                                    // "oneinbox", not just this one. The error dialog gets this
                                    // handler so its close button also dismisses the filter
                                    // dialog.
                                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), FilterDialogHandler.this);
                                    return;
                                }

                                // Convert array list to generic list
                                mCategoryCustomDialog.setItems(
                                        new ArrayList<>(surveyCategories),
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                SurveyPropertyTypesBuilder selectedCategory = (SurveyPropertyTypesBuilder) parent.getItemAtPosition(position);
                                                mCategoryPicker.setText(selectedCategory.toString());

                                                // The payload of the api call regarding the category
                                                mCategoryId = Long.toString(selectedCategory.id);

                                                mCategoryCustomDialog.dismiss();
                                            }
                                        }
                                );
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            /* Only if the activity exist */
                            if (getActivity() != null) {
                                // A failed category load cancels the remaining "oneinbox" requests
                                // and hides the close button's loader before reporting the HTTP
                                // error.
                                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                                mCategoryCustomDialog.getCloseButton().toggleLoader(false);
                                GlobalUtils.handleHttpError(getActivity(), error, FilterDialogHandler.this);
                            }
                        }
                    }
            );
        }

        /**
         * Loads the available government agencies into the agency picker dialog
         */
        private void getGovernmentAgenciesAvailable() {
            mGovernmentAgenciesCustomDialog.getCloseButton().toggleLoader(true);

            OneInboxData.V2GetSurveySectionGovernmentAgenciesAvailable(
                    getActivity(),
                    OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE,
                    new Response.Listener<ArrayList<SurveyPropertyTypesBuilder>>() {
                        @Override
                        public void onResponse(ArrayList<SurveyPropertyTypesBuilder> surveyGovernments) {
                            /* Only if the activity exists */
                            if (getActivity() != null) {
                                mGovernmentAgenciesCustomDialog.getCloseButton().toggleLoader(false);

                                /* If there are no agencies cancel the requests and show an error */
                                if ((surveyGovernments == null) || (surveyGovernments.size() == 0)) {
                                    // Same rule as for categories. An empty agency list cancels
                                    // all queued "oneinbox" requests before showing the error.
                                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), FilterDialogHandler.this);
                                    return;
                                }

                                // Convert array list to generic list
                                mGovernmentAgenciesCustomDialog.setItems(
                                        new ArrayList<>(surveyGovernments),
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                SurveyPropertyTypesBuilder selectedGovernmentAgency = (SurveyPropertyTypesBuilder) parent.getItemAtPosition(position);
                                                mGovernmentAgenciesPicker.setText(selectedGovernmentAgency.toString());

                                                // The payload of the api call regarding the government agency
                                                mGovernmentAgencyId = Long.toString(selectedGovernmentAgency.id);

                                                mGovernmentAgenciesCustomDialog.dismiss();
                                            }
                                        }
                                );
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            /* Only if the activity exists */
                            if (getActivity() != null) {
                                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                                mGovernmentAgenciesCustomDialog.getCloseButton().toggleLoader(false);
                                GlobalUtils.handleHttpError(getActivity(), error, FilterDialogHandler.this);
                            }
                        }
                    }
            );
        }
    }

    /**
     * SurveyListBuilder Data Handler of the Fragment Category Page
     */
    private class SurveyDataListHandler implements Response.Listener<SurveyListBuilder>,
            Response.ErrorListener {
        private final OneInboxSurveyListFragmentStatusType mStatusType;
        private final int mRequestId;

        /**
         * Constructor
         *
         * @param statusType the section this handler fills
         */
        public SurveyDataListHandler(OneInboxSurveyListFragmentStatusType statusType) {
            mStatusType = statusType;
            mRequestId = mSurveyListBuilderRequestId;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Return if the activity from within the fragment is not attached
            if (getActivity() == null || mRequestId != mSurveyListBuilderRequestId) {
                return;
            }

            // True flag because at one point there was a error requesting
            mSurveyListBuilderErrorOccurred = true;

            // We did request all of the sections and still have null value -> Display error
            if (mSurveyListBuilderCounter == (mSurveyListBuilder.length - 1)) {
                // When the last callback is an error, the loader is hidden without rebuilding the
                // list, so the previous content stays visible.
                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                mViewSwitcher.setDisplayedChild(1);
            }

            // Increase one to the total request
            mSurveyListBuilderCounter++;
        }

        @Override
        public void onResponse(SurveyListBuilder surveyListBuilder) {

            // Return if the activity from within the fragment is not attached
            if (getActivity() == null || mRequestId != mSurveyListBuilderRequestId) {
                return;
            }

            // Assign the category data gather from the API
            mSurveyListBuilder[mStatusType.ordinal()] = surveyListBuilder;

            // We did request all of the sections and are not null -> Display information
            if (mSurveyListBuilderCounter == (mSurveyListBuilder.length - 1)) {
                // If any earlier request failed, the list is not rebuilt even though successful
                // sections were stored. The error dialog is shown and the previous adapter stays
                // on screen.
                if (mSurveyListBuilderErrorOccurred) {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                } else {
                    if (mSurveyListBuilder != null) {
                        // Display the latest information to the user
                        prepareSectionData(mSurveyListBuilder[mCurrentTab.ordinal()]);
                    } else {
                        // Display the following information to the user
                        prepareSectionData(null);
                    }
                }

                // Switch the view -> we do not care if there is an error.
                mViewSwitcher.setDisplayedChild(1);
            }

            // Increase one to the total request
            mSurveyListBuilderCounter++;
        }
    }

    /**
     * Language of the requested data
     */
    public enum OneInboxSurveyListFragmentLanguageType {
        /**
         * Only DEFAULT_TYPE is requested in this fragment.
         */
        ENGLISH_TYPE, RUSSIAN_TYPE, KASAK_TYPE, DEFAULT_TYPE
    }

    /**
     * Enumeration to divide the data incoming depending on it's status
     */
    public enum OneInboxSurveyListFragmentStatusType {
        PUBLISHED,
        ARCHIVED,
        PERSONAL
    }
}
