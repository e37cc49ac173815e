/*
 * Shows the result of a submitted SR-01 service request: the IIN or full name, request number,
 * region, queue date and position, and service name, all taken from fragment arguments built by
 * newInstance and unpacked in onCreate. onCreateView fills the views, then asks AssessmentData
 * whether the user may still rate the request. A ViewSwitcher shows child 0 while that check runs
 * and child 1 once it answers or fails. The buttons open AssessmentFragment, restart the host
 * activity for a new request, or copy the request number to the clipboard. onDestroy cancels
 * Volley requests tagged with the service prefix.
 */
package com.prilaro.kazakhstan.egov.fragment.sr01;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.Name;
import com.prilaro.kazakhstan.egov.model.QueuePosition;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultFragment extends BaseFragment {

    private static final String EXTRA_NAME = MGovApplication.PACKAGE_NAME + ".extra.name";
    private static final String EXTRA_QUEUE_POSITION = MGovApplication.PACKAGE_NAME
            + ".extra.queue_position";
    private static final String EXTRA_FULL_NAME_DISPLAYABLE = MGovApplication.PACKAGE_NAME
            + ".extra.full_name_displayable";

    private RelativeLayout mAssessmentButton;
    private String mIin;
    private QueuePosition mQueueDetail;
    private String mServicePrefix;
    private ViewSwitcher mViewSwitcher;
    private TextView textViewServiceName;
    private String mRequestNumber;
    private TextView mRequestNumberTextView;
    private Name mNameName;
    private TextView mLastNameView;
    private TextView mFirstNameView;
    private TextView mMiddleNameView;
    private TextView mIinTextView;
    private View layoutIin;
    private View layoutFullName;
    private String mRegion;

        /**
         * Packs every value into the arguments Bundle so the fragment can be recreated by the
         * system; nameName may be null, which makes the screen show the IIN instead of a full
         * name.
         */
        public static ResultFragment newInstance(String iin, QueuePosition detail,
                                             String requestNumberCode, String servicePrefix,
                                             String region, Name nameName, String servicecName) {
        ResultFragment fragment = new ResultFragment();
            Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_IIN, iin);
        bundle.putSerializable(EXTRA_QUEUE_POSITION, detail);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumberCode);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putString(ExtrasUtils.EXTRA_REGION_NAME, region);
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_NAME, nameName);
        bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE,servicecName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, so instances are expected to come from newInstance; the action
        // bar title argument is read later, in onCreateView.
        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        mQueueDetail = (QueuePosition) getArguments().getSerializable(EXTRA_QUEUE_POSITION);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mRegion = getArguments().getString(ExtrasUtils.EXTRA_REGION_NAME);
        mNameName = (Name) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The host must be a BaseServiceActivity, or the cast on the next line throws
        // ClassCastException.
        View view = inflater.inflate(R.layout.fragment_service_sr_01_response, container, false);
        ((BaseServiceActivity) getActivity()).showHeader(false);
        layoutIin = view.findViewById(R.id.layout_iin);
        layoutFullName = view.findViewById(R.id.layout_full_name);
        mIinTextView = (TextView)view.findViewById(R.id.iin_textview);
        mIinTextView.setText(mIin);
        mLastNameView = (TextView)view.findViewById(R.id.last_name_textview);
        mFirstNameView = (TextView)view.findViewById(R.id.first_name_textview);
        mMiddleNameView = (TextView)view.findViewById(R.id.middle_name_textview);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);
        mRequestNumberTextView.setText(mRequestNumber);
        textViewServiceName = (TextView) view.findViewById(R.id.textViewServiceName);
        textViewServiceName.setText(getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));

        // Only one identity block is visible at a time: with no Name the IIN layout shows,
        // otherwise the last, first and middle name fields are filled and the IIN layout is
        // hidden.
        if (mNameName == null) {
            layoutIin.setVisibility(View.VISIBLE);
            layoutFullName.setVisibility(View.GONE);
        } else {
            layoutIin.setVisibility(View.GONE);
            layoutFullName.setVisibility(View.VISIBLE);
            mLastNameView.setText(mNameName.lastName);
            mFirstNameView.setText(mNameName.firstName);
            mMiddleNameView.setText(mNameName.middleName);
        }

        // queueDate is passed to Date(long), so it is read as milliseconds since the epoch and
        // shown as a two-digit day, two-digit month and four-digit year, separated by slashes, in
        // the device's time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        TextView applyDateTextView = (TextView) view.findViewById(R.id.apply_date_textview);
        applyDateTextView.setText(formatter.format(new Date(mQueueDetail.queueDate)));

        TextView queueNameTextView = (TextView) view.findViewById(R.id.queue_name_textview);
        // The queue name shown is whatever QueuePosition.toString returns.
        queueNameTextView.setText(mQueueDetail.toString());

        TextView queuePositionTextView = (TextView)view.findViewById(R.id.queue_position_textview);
        queuePositionTextView.setText(mQueueDetail.queuePosition);

        TextView regionTextView = (TextView) view.findViewById(R.id.region_textview);
        regionTextView.setText(mRegion);

        mAssessmentButton = (RelativeLayout)view.findViewById(R.id.assessment_button);
        // Passes the service prefix under the service id key together with the request number. The
        // fragment is added to the back stack, so Back returns to this result screen.
        mAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);
                AssessmentFragment fragment = AssessmentFragment.newInstance(b);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        // Child 0 stays on screen until getLikeStatus reaches either of its callbacks, which both
        // switch to child 1.
        mViewSwitcher.setDisplayedChild(0);
        getLikeStatus();

        view.findViewById(R.id.new_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is restarted with the intent that first launched it, so the service
                // flow begins again from its first step; this result screen is dropped by finish.
                Intent i = getActivity().getIntent();
                getActivity().finish();
                startActivity(i);
            }
        });

        view.findViewById(R.id.linearLayoutCopyRequestNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is taken from the displayed view and trimmed, so surrounding whitespace
                // in the request number never reaches the clipboard; a toast then confirms the
                // copy.
                ClipData clip = ClipData.newPlainText("Copy", mRequestNumberTextView.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.requestNumberCode), Toast.LENGTH_LONG).show();

            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The options menu is enabled only here, after the view exists, so onCreateOptionsMenu
        // runs for this fragment.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued Volley requests whose tag equals mServicePrefix, so a pending like-status
        // reply is dropped rather than delivered once the fragment is destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The refresh menu is inflated but its refresh item is hidden, so the refresh branch in
        // onOptionsItemSelected is reached only if the item is made visible elsewhere.
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                mViewSwitcher.setDisplayedChild(0);
                getLikeStatus();
                break;
        }
        // Returns true for every item, not just refresh, so any selection is reported as handled
        // here.
        return true;
    }

    /**
     * Asks for the vote status of this request using the service prefix, the request number and
     * the IIN stored in shared preferences, not the IIN passed in the arguments.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber,
                SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        // AVAILABLE shows the assessment button and any other status hides it; a
                        // null response leaves the button's visibility unchanged. Both cases still
                        // reveal the content child.
                        if (response != null) {
                            if (response == VoteStatus.AVAILABLE) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any error the user cannot rate, so the button is hidden and the
                        // content is shown instead of leaving the loading child on screen.
                        mAssessmentButton.setVisibility(View.GONE);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    @Override
    public String getActionBarTitle() {
        // The title always comes from the SR_01 entry in the service list, not from the title
        // argument shown in textViewServiceName.
        return  ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_01.get()).getName().toString();
    }

}
