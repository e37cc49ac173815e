/*
 * Displays the outcome of an SR-14 departure query: a debtor summary, a row of numbered buttons,
 * and a horizontally snapping strip holding one table per enforcement record, kept in step with
 * the buttons. newInstance stores the DepartureDictionary and the service prefix in the arguments.
 * onCreateView fills the summary and starts a vote-status lookup, and onViewCreated then builds
 * the buttons and tables through SetUpLayout. The ViewSwitcher shows child 0 while the lookup runs
 * and child 1 once either listener answers, and the assessment link is visible only for an
 * AVAILABLE status. A refresh menu item repeats the lookup, and the new-request button restarts
 * the host activity.
 */
package com.prilaro.kazakhstan.egov.fragment.sr14;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.HorizontalSnappingScrollView;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.model.DepartureDictionary;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

public class ResultFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreateView. It supplies the summary fields, every table row and
     * the request number used for voting.
     */
    private DepartureDictionary _departureRequest;

    private HorizontalSnappingScrollView horizontalSnappingScrollView;

    private LinearLayout enforcementsLinearLayout;

    private TextView mAssessmentButton;

    private ViewSwitcher mViewSwitcher;

    /**
     * Holds one button per record, and index i matches child i of enforcementsLinearLayout. It
     * stays null until SetUpLayout runs, which happens only when there is at least one row.
     */
    private Button[] _listOfRegisters = null;

    private View rootView;

    private String _servicePrefix;

    /**
     * The response and prefix are written into the caller's bundle b, so callers pass a fresh
     * Bundle, as RequestFragment does.
     */
    public static ResultFragment newInstance(Bundle b, DepartureDictionary response, String servicePrefix) {
        ResultFragment frag = new ResultFragment();
        b.putSerializable(ExtrasUtils.EXTRA_DEPARTURE_REQUEST, response);
        b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        frag.setArguments(b);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _servicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_sr_14_result, container, false);

        mViewSwitcher = (ViewSwitcher)rootView.findViewById(R.id.viewSwitcher);

        enforcementsLinearLayout = (LinearLayout) rootView.findViewById(R.id.enforcementsLinearLayout);
        // The scroll view is taken as the direct parent of the enforcement layout, so the layout
        // file must nest them that way or this cast fails.
        horizontalSnappingScrollView = (HorizontalSnappingScrollView) enforcementsLinearLayout.getParent();
        _departureRequest = (DepartureDictionary) getArguments().getSerializable(ExtrasUtils.EXTRA_DEPARTURE_REQUEST);

        // With zero rows the summary fields keep their layout defaults and no tables are built.
        // Only the assessment link, vote lookup and new-request button are wired.
        if (_departureRequest.getRowsSize() > 0) {

            TextView debtorName = (TextView) rootView.findViewById(R.id.debtorName_textview);
            debtorName.setText(" " + _departureRequest.getDebtor(0));

            TextView debtorBinTextView;
            TextView debtorIin;
            TextView numBans;
            TextView departureStatus;

            LinearLayout debtorIinLayout = (LinearLayout) rootView.findViewById(R.id.iin_debtor_layout);
            LinearLayout debtorBinLayout = (LinearLayout) rootView.findViewById(R.id.bin_debtor_layout);
            LinearLayout departureStatusLayout = (LinearLayout) rootView.findViewById(R.id.departure_status_layout);
            LinearLayout numberOfBanLeavingLayout = (LinearLayout) rootView.findViewById(R.id.number_of_ban_on_leaving_layout);

            // A debtor without an IIN is a legal entity, identified by its BIN
            if (_departureRequest.getDebtorIin(0).equals("-")) {
                // In the legal-entity case the IIN, departure status and ban-count rows are
                // hidden, and only the BIN row is filled.
                debtorIinLayout.setVisibility(View.GONE);
                departureStatusLayout.setVisibility(View.GONE);
                numberOfBanLeavingLayout.setVisibility(View.GONE);
                debtorBinTextView = (TextView) rootView.findViewById(R.id.bin_debtor_textview);
                debtorBinTextView.setText(" " + _departureRequest.getDebtorBin(0));
            } else {
                debtorBinLayout.setVisibility(View.GONE);

                debtorIin = (TextView) rootView.findViewById(R.id.debtorIin_textview);
                debtorIin.setText(" " + _departureRequest.getDebtorIin(0));

                numBans = (TextView) rootView.findViewById(R.id.number_of_ban_on_leaving_textview);
                numBans.setText(" " + _departureRequest.banCount);

                departureStatus = (TextView) rootView.findViewById(R.id.departureStatus_textview);
                // The departure status is shown in green when departure is permitted and in red
                // when it is not.
                if (_departureRequest.isPermitedDeparture()) {
                    departureStatus.setText(" " + getResources().getString(R.string.permited_title));
                    departureStatus.setTextColor(getResources().getColor(R.color.text_color_green));
                } else {
                    departureStatus.setText(" " + getResources().getString(R.string.not_permited_title));
                    departureStatus.setTextColor(getResources().getColor(R.color.text_color_red));
                }
            }

            TextView numProcedings = (TextView) rootView.findViewById(R.id.number_of_enforcement_proceedings_textview);
            // The enforcement proceedings count is shown for both individuals and legal entities.
            numProcedings.setText(" " + _departureRequest.ipCount);

        }

        mAssessmentButton = (TextView)rootView.findViewById(R.id.assessment_textview);
        mAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, _servicePrefix);
                // The assessment screen identifies what is being rated by the service prefix and
                // this query's request number.
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, _departureRequest.requestNumber);

                AssessmentFragment fragment = AssessmentFragment.newInstance(b);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Child 0 is shown while getLikeStatus runs. Both of its listeners switch to child 1, so
        // the content appears whether or not the lookup succeeds.
        mViewSwitcher.setDisplayedChild(0);
        getLikeStatus();

        rootView.findViewById(R.id.new_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart the activity to begin a new request
                Intent i = getActivity().getIntent();
                // The activity is finished and started again with its own launch intent, so it
                // comes up as first launched and this fragment stack is dropped.
                getActivity().finish();
                startActivity(i);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Enables options-menu callbacks, so onCreateOptionsMenu adds the refresh item.
        setHasOptionsMenu(true);

        super.onViewCreated(view, savedInstanceState);

        // SetUpLayout runs here rather than in onCreateView, after rootView has been stored and
        // returned. It uses the same row count as the summary check.
        if (_departureRequest.getRowsSize() > 0) {
            SetUpLayout(_departureRequest.getRowsSize());
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getActionBarTitle() {
        // The title always comes from the SR-14 entry in the service list, whatever _servicePrefix
        // holds.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_14.get()).getName().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh shows the loading child again and repeats the vote-status lookup, and
                // the listeners switch back to child 1.
                mViewSwitcher.setDisplayedChild(0);
                getLikeStatus();
                break;
        }

        // True is returned for every item, so the menu event is always reported as handled here.
        return true;
    }

    private void deselectAllButtons() {
        // Clears every button, so exactly one stays selected once the caller selects the active
        // one.
        for (int j = 0; j < _listOfRegisters.length; j++) {
            _listOfRegisters[j].setSelected(false);
        }
    }

    /**
     * For each row i, a button labelled i+1 goes into column_linearlayout and a screen-wide table
     * goes into enforcementsLinearLayout, so button i and table child i always match. For example,
     * three rows give buttons "1", "2" and "3" over tables 0 to 2, with button "1" selected at the
     * start.
     */
    private void SetUpLayout(int numOfRows) {
        _listOfRegisters = new Button[numOfRows];

        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.column_linearlayout);

        for (int i = 0; i < numOfRows; i++) {

            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_button_secondary_selected, null);

            _listOfRegisters[i] = (Button) frameLayout.findViewById(android.R.id.button1);
            _listOfRegisters[i].setText(String.valueOf(i + 1));

            // A final copy of i lets the click listener below know which table its button belongs
            // to.
            final int j = i;

            if (i == 0)
                _listOfRegisters[i].setSelected(true);

            // The scroll view gets the total child count and a listener that selects the button
            // matching the child it reports as active.
            horizontalSnappingScrollView.setNumberOfChildren(_listOfRegisters.length);
            horizontalSnappingScrollView.setOnScrollListener(new HorizontalSnappingScrollView.OnScrollListener() {
                @Override
                public void onScroll(int activeChild) {
                    // Indices outside the button array are ignored, so an out-of-range report from
                    // the scroll view cannot throw.
                    if(activeChild >= 0 && _listOfRegisters.length > activeChild){
                        deselectAllButtons();
                        _listOfRegisters[activeChild].setSelected(true);
                    }
                }
            });

            _listOfRegisters[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectAllButtons();
                    ((Button) v).setSelected(true);

                    // The scroll is posted to the table's view, so it runs after layout and
                    // getLeft() is valid. Clicking button "3" gives j = 2, which marks child 2
                    // active and scrolls to the third table's left edge.
                    enforcementsLinearLayout.getChildAt(j).post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalSnappingScrollView.setActiveChild(j);
                            horizontalSnappingScrollView.smoothScrollTo(enforcementsLinearLayout.getChildAt(j).getLeft(), 0);
                        }
                    });

                }
            });

            ll.addView(frameLayout);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            TableLayout tableLayout = (TableLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_enforcement, null);
            // Each table is exactly the screen width in pixels, so scrolling to a table's left
            // edge shows that one table alone.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(metrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
            tableLayout.setLayoutParams(layoutParams);

            TextView _authorityTextView = (TextView) tableLayout.findViewById(R.id.authority_issued_enforcement_document_editText);
            TextView _numberOfEnforcement = (TextView) tableLayout.findViewById(R.id.numberOfEnforcement_editText);
            TextView _dateOfEnforcement = (TextView) tableLayout.findViewById(R.id.dateOfEnforcement_editText);
            TextView _amountDue = (TextView) tableLayout.findViewById(R.id.amountDue_editText);
            TextView _territorialDivision = (TextView) tableLayout.findViewById(R.id.territorialDivision_editText);
            TextView _dataBanOnLeaving = (TextView) tableLayout.findViewById(R.id.danaBanOnLeaving_editText);

            // The six fields of table i are filled from row i of the response.
            _authorityTextView.setText(_departureRequest.getAuthority(i));
            _numberOfEnforcement.setText(_departureRequest.getNumberOfEnforcement(i));
            _dateOfEnforcement.setText(_departureRequest.getDateOfEnforcement(i));
            _amountDue.setText(_departureRequest.getAmountDue(i));
            _territorialDivision.setText(_departureRequest.getTerritorialDivision(i));
            _dataBanOnLeaving.setText(_departureRequest.getDanaBanOnLeaving(i));

            enforcementsLinearLayout.addView(tableLayout);
        }
    }

    private void getLikeStatus(){
        // The lookup is keyed by service prefix, request number and the stored IIN.
        AssessmentData.getLikeStatus(
                getActivity(),
                _servicePrefix,
                _departureRequest.requestNumber,
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        // A null status leaves the link's visibility unchanged but still reveals
                        // the content.
                        if(response != null) {
                            if(response == VoteStatus.AVAILABLE) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any error the assessment link is hidden and the content is still
                        // shown.
                        mAssessmentButton.setVisibility(View.GONE);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }
        );
    }
}
