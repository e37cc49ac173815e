/*
 * Shows the outcome of an SR_06 reservation and what the user can do next. onCreate reads the IIN
 * and the Reservations object from the arguments, and onCreateView writes the reservation number,
 * time window, dates, address text and IIN into the layout. It then asks AssessmentData for a vote
 * status, which decides whether the assessment button is shown. The refresh menu item repeats that
 * query behind a progress dialog. Clicks restart the activity for a new request, open
 * AssessmentFragment, or copy the request number to the clipboard.
 */
package com.prilaro.kazakhstan.egov.fragment.sr06;

import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.model.Reservations;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ResultFragment extends BaseFragment implements View.OnClickListener {
    private Button mAssessmentButton;
    private RelativeLayout mNewRequestButton;
    private TextView mArrivalTimeTextView;
    private TextView mIINAuthorizationTextView;
    private TextView mRequestNumberTextView;
    private TextView mUpdateDateTextView;
    private TextView mRequestExpectedDateTextView;
    private TextView mByAddressTextView;

    /**
     * Formats only hour and minute, so the arrival window reads like "09:30 - 09:45" with no date
     * part.
     */
    private final SimpleDateFormat mTimeFormater = new SimpleDateFormat("HH:mm");

    /**
     * Built in onCreateView but shown only by the refresh action; both status callbacks dismiss
     * it.
     */
    private ProgressDialog mDialog;

    private String mIIN;

    private Reservations mReservation;

    private LinearLayout copyRequestNumber;

    /**
     * Writes the IIN and reservation into the caller's bundle b, so b must be non-null and is
     * changed in place before it becomes the arguments.
     */
    public static ResultFragment newInstance(Bundle b, String iin, Reservations reservation) {
        ResultFragment fragment = new ResultFragment();
        b.putString(ExtrasUtils.EXTRA_IIN, iin);
        b.putSerializable(ExtrasUtils.EXTRA_RESERVATION, reservation);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The bundle must already hold the IIN and reservation extras, because onCreateView
     * dereferences mReservation without a null check.
     */
    public static ResultFragment newInstance(Bundle b) {
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIIN = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        mReservation = (Reservations) getArguments().getSerializable(ExtrasUtils.EXTRA_RESERVATION);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sr_06_result, container, false);

        // The update stamp is the device's current time when the view is built, not a value taken
        // from the reservation.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
        Date date = new Date();

        mAssessmentButton = (Button) view.findViewById(R.id.assessment_button);
        // Hidden until getLikeStatus reports VoteStatus.AVAILABLE.
        mAssessmentButton.setVisibility(View.GONE);
        mAssessmentButton.setOnClickListener(this);

        mNewRequestButton = (RelativeLayout) view.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);
        mRequestNumberTextView.setText(mReservation.getReservationNumber());

        mArrivalTimeTextView = (TextView) view.findViewById(R.id.arrival_time_textview);

        // Start and end are each wrapped in a Date, so both values are read as epoch milliseconds.
        mArrivalTimeTextView.setText(String.format("%s - %s",
                mTimeFormater.format(new Date(mReservation.getReservationStartDate())),
                mTimeFormater.format(new Date(mReservation.getReservationEndDate()))));

        mUpdateDateTextView = (TextView) view.findViewById(R.id.request_update_date);
        mUpdateDateTextView.setText(dateFormat.format(date));

        // Uses the default locale, so the month in "d MMM yyyy" is written as a short localized
        // name.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("d MMM yyyy");

        mRequestExpectedDateTextView = (TextView) view.findViewById(R.id.request_expected_date);
        mRequestExpectedDateTextView.setText(dateFormat1.format(new Date(mReservation.getReservationStartDate())));

        mByAddressTextView = (TextView) view.findViewById(R.id.by_address);
        // The address line is whatever Reservations.toString produces.
        mByAddressTextView.setText(mReservation.toString());

        mIINAuthorizationTextView = (TextView) view.findViewById(R.id.iin_authorization);
        mIINAuthorizationTextView.setText(mIIN);

        mDialog = new ProgressDialog(getActivity());
        // The dialog cannot be closed by tapping outside it; only the callbacks in getLikeStatus
        // dismiss it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(getString(R.string.loading_popup));

        copyRequestNumber = (LinearLayout) view.findViewById(R.id.linearLayoutCopyRequestNumber);
        copyRequestNumber.setOnClickListener(this);

        // The first status query runs without the dialog, so it loads silently while the view is
        // first shown.
        getLikeStatus();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseServiceActivity)getActivity()).showHeader(false);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any click is handled.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.new_request_button:
                // Keeps the current intent, finishes the activity, and starts the same intent
                // again, so the flow restarts from scratch with its original extras.
                Intent i = getActivity().getIntent();
                getActivity().finish();
                startActivity(i);
                break;

            case R.id.assessment_button:
                Bundle b = new Bundle();
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, ServicePrefixEnum.SR_06.get());
                // The request number is read back from the text view, which holds the
                // reservation's number set in onCreateView.
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumberTextView.getText().toString());

                AssessmentFragment fragment = AssessmentFragment.newInstance(b);
                // Adding the transaction to the back stack lets the Back button return to this
                // result screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.linearLayoutCopyRequestNumber:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The number is trimmed before copying, and the clip is labelled "Copy".
                ClipData clip = ClipData.newPlainText("Copy", mRequestNumberTextView.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.requestNumberCode), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:

                // The dialog is shown before the query starts; both callbacks dismiss it when the
                // query ends.
                mDialog.show();
                getLikeStatus();
                break;

            default:
                break;
        }

        // Returns true for every item, so even unhandled items are reported as consumed.
        return true;
    }

    /**
     * Sends the SR_06 service id, the reservation number and the IIN from SharedPreferencesUtils
     * (not mIIN) to AssessmentData. The listener shows the button only for AVAILABLE; the error
     * listener always hides it.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(),
                ServicePrefixEnum.SR_06.get(),
                mReservation.getReservationNumber(),
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        // A null response leaves the button's visibility as it was and only closes
                        // the dialog.
                        if (response != null) {
                            if (response == VoteStatus.AVAILABLE) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }

                        // Runs for null and non-null responses alike, so the dialog never stays
                        // open after a reply.
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null)
                            mDialog.dismiss();
                        // Any failure hides the button, so assessment cannot be opened unless a
                        // status came back.
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                }
                );

    }

    @Override
    public String getActionBarTitle() {
        // The title is the name of the service that ServiceListManager returns for the SR_06 id.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_06.get()).getName().toString();
    }
}
