/*
 * Drives a step-by-step appointment request form in which each answer unlocks the next field: an
 * identifier, then the medical organization the person is attached to, a date, a medical service,
 * a doctor and a time interval, and finally submission. Each step is a network call through
 * MedicalData. Its reply fills a CustomDialog list, and picking an item stores an id field and
 * starts the next call. Going back to an earlier step clears and disables the later pickers. For
 * the child or spouse choice, a relationship check through UserData must succeed before the
 * attachment lookup runs. On a failed call, every queued request tagged with the service prefix is
 * cancelled. Submission first checks that all ids are present, then sends them and replaces this
 * screen with a ResultFragment.
 */
package com.prilaro.kazakhstan.egov.fragment.s702;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.LoadingIcon;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.MedicalData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.DoctorDictionary;
import com.prilaro.kazakhstan.egov.model.MedicalMODictionary;
import com.prilaro.kazakhstan.egov.model.MedicalServicesDictionary;
import com.prilaro.kazakhstan.egov.model.ReceptionIntervalsDictionary;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own DatePicker, TextWatcher and click listener. Its Boolean listener and error
 * listener are passed only to the child and spouse checks in checkFormFields; every MedicalData
 * call uses its own anonymous listeners instead.
 */
public class RequestFragment extends ServiceInformationFragment implements
        DatePicker.OnDateChangedListener, TextWatcher, View.OnClickListener,
        Response.Listener<Boolean>, Response.ErrorListener {


    /**
     * Set in onAttach. The error callbacks use it for the request queue, error dialogs and
     * onBackPressed.
     */
    private Activity mContext;
    private TextView _name_textview;
    /**
     * Its text is the identifier sent with the attachment lookup, the relationship checks and the
     * final request.
     */
    private EditText _iin_textview;
    private TextView _medical_textview;
    private ButtonWithLoader _sendButton;
    private TextView mIinWarningTextView;
    private MGOVPicker mMedicalServicePicker;
    private MGOVPicker mDoctorPicker;
    private MGOVPicker mTimeIntervalPicker;
    private TextView mMedicalServicesWarningTextView;
    private TextView mDoctorWarningTextView;
    private TextView mTimeAppoitmentWarningTextView;

    /**
     * Built in code rather than inflated, and shown inside mReceiptDateDialog. mDatePicker is the
     * form field that displays the chosen date as dd.MM.yyyy.
     */
    private DatePicker mReceiptDatePicker;
    private CustomDialog mReceiptDateDialog;
    private CustomDialog mMedicalServiceDialog;
    private CustomDialog mDoctorDialog;
    private CustomDialog mTimeIntervalDialog;
    /**
     * The chosen date as yyyy-MM-dd, as sent to the server. An empty string means no date is
     * chosen; CleanFields, afterTextChanged and the service-list error handler reset it to empty.
     */
    private String mDateSelected;
    private TextView mDateReceiptWarningTextView;
    private MGOVPicker mDatePicker;
    private RadioButton mChildIinRadioButton;
    private LoadingIcon mLoadingIcon;
    private RadioButton mSpouseIinRadioButton;
    private RadioButton mUserIinRadioButton;

    /**
     * Hands the given bundle straight to setArguments as the fragment's arguments.
     */
    public static RequestFragment newInstance(Bundle savedInstances) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(savedInstances);
        return fragment;
    }


    @Override
    public void onAttach(Activity context) {
        // Keeps the activity for callbacks that run while the fragment is attached; each of them
        // first checks getActivity() for null.
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_service_7_02_request, container, false);

        mLoadingIcon = (LoadingIcon)view.findViewById(R.id.loading_icon);
        mLoadingIcon.changeLoadingIconColor(true);

        _medical_textview = (TextView) view.findViewById(R.id.medicalAttachment_textView);
        _iin_textview = (EditText) view.findViewById(R.id.iin_textview);
        _name_textview = (TextView) view.findViewById(R.id.name_textView);
        mDateReceiptWarningTextView = (TextView) view.findViewById(R.id.date_receipt_warning_text_view);

        mMedicalServicesWarningTextView = (TextView) view.findViewById(R.id.medical_services_warning_text_view);
        mDoctorWarningTextView = (TextView) view.findViewById(R.id.doctor_warning_text_view);
        mTimeAppoitmentWarningTextView = (TextView) view.findViewById(R.id.time_appoitment_warning_text_view);
        mIinWarningTextView = (TextView)view.findViewById(R.id.iin_warning_text_view);

        mChildIinRadioButton = (RadioButton)view.findViewById(R.id.child_radio_button);
        mChildIinRadioButton.setOnClickListener(this);
        mSpouseIinRadioButton = (RadioButton)view.findViewById(R.id.spouse_radio_button);
        mSpouseIinRadioButton.setOnClickListener(this);
        mUserIinRadioButton = (RadioButton)view.findViewById(R.id.yourself_radio_button);
        mUserIinRadioButton.setOnClickListener(this);

        // Each of the three pickers opens its own list dialog. All start disabled and are enabled
        // only once the step before them has a value.
        mMedicalServiceDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mMedicalServicePicker = (MGOVPicker)view.findViewById(R.id.medicalServices_textView);
        mMedicalServicePicker.bindDialog(mMedicalServiceDialog);
        mMedicalServicePicker.setEnabled(false);

        mDoctorDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mDoctorPicker = (MGOVPicker)view.findViewById(R.id.doctor_textView);
        mDoctorPicker.bindDialog(mDoctorDialog);
        mDoctorPicker.setEnabled(false);

        mTimeIntervalDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mTimeIntervalPicker = (MGOVPicker)view.findViewById(R.id.timeAppoitment_textView);
        mTimeIntervalPicker.bindDialog(mTimeIntervalDialog);
        mTimeIntervalPicker.setEnabled(false);

        mDatePicker = (MGOVPicker)view.findViewById(R.id.dateReceipt_textView);
        // Date text changes also reach afterTextChanged. There, only text whose hashCode equals
        // that of the identifier field's text gets past the early return.
        mDatePicker.addTextChangedListener(this);

        final Calendar calendar = Calendar.getInstance();
        mReceiptDatePicker = new DatePicker(getActivity());
        // Sets the hour and minute to zero so the minimum date falls within today, which keeps
        // days before today from being picked.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
        mReceiptDatePicker.setMinDate(calendar.getTimeInMillis());
        mReceiptDatePicker.setId(0);
        // Starts on today and registers this fragment, so every spinner move calls onDateChanged.
        mReceiptDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), this);
        mReceiptDatePicker.setCalendarViewShown(false);
        // Keeps the spinner's inner text fields from taking focus, so the date can only be changed
        // by scrolling.
        mReceiptDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mReceiptDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mReceiptDatePicker);
        mDatePicker.bindDialog(mReceiptDateDialog);
        // Closing the date dialog commits the date and restarts the chain from the service step.
        mReceiptDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {

                Calendar cal = Calendar.getInstance();
                // Calendar.set keeps the current time of day; only the date part feeds the
                // displayed text.
                cal.set(mReceiptDatePicker.getYear(), mReceiptDatePicker.getMonth(), mReceiptDatePicker.getDayOfMonth());
                mDatePicker.setText(DateUtils.getFormattedDate(cal.getTimeInMillis(), "dd.MM.yyyy"));
                // Builds yyyy-MM-dd by hand. DatePicker months are zero-based, so 1 is added, and
                // single digits get a leading zero: month index 8 becomes 9 and then "09", while
                // day 15 stays "15".
                mDateSelected = mReceiptDatePicker.getYear() + "-" +
                        (String.valueOf(mReceiptDatePicker.getMonth() + 1).length() <= 1 ? "0" + (mReceiptDatePicker.getMonth() + 1) : (mReceiptDatePicker.getMonth() + 1 )) + "-" +
                        (String.valueOf(mReceiptDatePicker.getDayOfMonth()).length() <= 1 ? "0" + mReceiptDatePicker.getDayOfMonth() : mReceiptDatePicker.getDayOfMonth());

                dialog.dismiss();
                // A new date invalidates the service, doctor and time chosen for the old one.
                // Their ids are nulled so that isFormValid rejects a submission until they are
                // picked again.
                mMedicalServicePicker.setText("");
                mDoctorPicker.setText("");
                mTimeIntervalPicker.setText("");
                _serviceId = _doctorId = _visitingId = null;

                mMedicalServicePicker.setEnabled(true);
                mDoctorPicker.setEnabled(false);
                mTimeIntervalPicker.setEnabled(false);
                mDateReceiptWarningTextView.setVisibility(View.GONE);
                // The picker's minimum date normally keeps the date from falling before today.
                // VerifyDate only rewrites the displayed text and leaves mDateSelected unchanged.
                VerifyDate(mDateSelected, mDatePicker);
                // Passes the just-built yyyy-MM-dd string, so services are listed for the new
                // date.
                SetUpMedicalServices(mDateSelected);
            }
        });

        _sendButton = (ButtonWithLoader)view.findViewById(R.id.send_request);
        _sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    SendInformationAndGetRequest();
            }
        });

        // Guests start with an empty, editable identifier. Logged-in users get their own details
        // filled in, and their attachment lookup starts at once.
        CleanFields(SharedPreferencesUtils.getLoggedAsGuest(getActivity()) ? false : true );
        return view;
    }



    /**
     * Splits the yyyy-MM-dd string. Both calls to convertDateToMiliseconds pass day, month, year
     * in that order, and today's month is given 1 added to match the one-based month in the
     * string. A date on or after today is left as is; for an empty or earlier date, the picker
     * shows today's date instead.
     */
    private void VerifyDate(String dateSelected, MGOVPicker picker) {

        if (!dateSelected.isEmpty()){

            String endDate[] = dateSelected.split("-");
            long dateFin = DateUtils.convertDateToMiliseconds(Integer.parseInt(endDate[2]), Integer.parseInt(endDate[1]), Integer.parseInt(endDate[0]));
            long dateInicio = DateUtils.convertDateToMiliseconds(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR));
            if (dateFin >= dateInicio) return;
        }

        picker.setText(DateUtils.getCurrentDate("dd.MM.yyyy"));

    }

    /**
     * Routes the identifier check by the chosen radio button. For a child, the entered identifier
     * goes first and the user's own stored one second; for a spouse, the order is reversed. Both
     * replies arrive at this fragment's onResponse and onErrorResponse. When neither is chosen,
     * the attachment lookup starts directly.
     */
    private void checkFormFields() {

        if (mChildIinRadioButton.isChecked()){
            UserData.checkChild(getActivity(), getServicePrefix(), _iin_textview.getText().toString(),
                    SharedPreferencesUtils.getIin(getActivity()),
                    this, this);

        }
        else if (mSpouseIinRadioButton.isChecked()){
            UserData.checkSpouse(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()),
                    _iin_textview.getText().toString(), this, this);
        }
        else {
            GetMedicalService();
        }
    }

    private void SendInformationAndGetRequest()
    {
        // The loader is turned on before validation, so a failed check must turn it off again
        // before returning.
        _sendButton.toggleLoader(true);

        if (!isFormValid()) {
            _sendButton.toggleLoader(false);
            return;
        }

        // Sends the identifier, the yyyy-MM-dd date and the four ids collected by the earlier
        // steps; isFormValid has already shown each of them to be non-empty.
        MedicalData.sendRequestInfo(getActivity(),
                getServicePrefix(),
                _iin_textview.getText().toString(),
                mDateSelected,
                _medicalOrganizationId,
                _serviceId,
                _doctorId,
                _visitingId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment is detached; in that case nothing
                        // is touched.
                        if (getActivity()!= null) {
                            _sendButton.toggleLoader(false);
                            // Passes the server's reply, today's date as dd.MM.yyyy and the
                            // service prefix. Adding the transaction to the back stack lets Back
                            // return to this form, and commitAllowingStateLoss lets the commit go
                            // ahead even after the activity has saved its state.
                            ResultFragment resultFragment = ResultFragment.newInstance(response, new SimpleDateFormat("dd.MM.yyyy").format(new Date()), getServicePrefix());
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, resultFragment).commitAllowingStateLoss();
                        }
                    }
                },  new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                           // Volley's cancelAll drops every queued request tagged with this
                           // prefix, and cancelled requests deliver no callbacks.
                           RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                           // The button keeps spinning until the user closes the error dialog.
                           GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                               @Override
                               public void onClick(CustomDialog dialog) {
                                   _sendButton.toggleLoader(false);
                                   dialog.dismiss();
                               }
                           });
                       }
                    }
                }
        );

    }

    /**
     * Id of the chosen time interval. It is set only when an interval is clicked and is nulled
     * when the date changes.
     */
    private String _visitingId;
    /**
     * Requests the intervals for the current organization, date, service and given doctor. The
     * dialog shows its loading state until a reply or error arrives.
     */
    private void GetTimeIntevals(String doctor_id) {


        mTimeIntervalDialog.toggleDataLoading(true);

        MedicalData.getTimeIntervals(getActivity(),
                getServicePrefix(),
                _medicalOrganizationId,
                mDateSelected,
                _serviceId,
                doctor_id,
                new Response.Listener<ReceptionIntervalsDictionary[]>() {
                    @Override
                    public void onResponse(ReceptionIntervalsDictionary[] response) {

                        if (getActivity() != null) {

                            mTimeIntervalDialog.toggleDataLoading(false);
                            // A null or empty array counts as no intervals, and so does a first
                            // entry with no doctor. In that last case the first entry's error
                            // message is shown; otherwise a generic message is shown.
                            if (response == null || response.length == 0 || response[0].doctor == null) {

                                mTimeIntervalPicker.setEnabled(false);

                                CustomDialog error = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                                error.setTitle(getString(R.string.no_medical_service_title));
                                if (response != null && response.length != 0) {
                                    error.setMessage(response[0].getErrorMessage());
                                } else {
                                    error.setMessage(getString(R.string.no_time_intervals_message).toString());
                                }
                                error.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });

                                error.show();

                            } else {
                                // Copies the array into a new ArrayList for the dialog. A click
                                // stores the interval id and hides the time warning.
                                mTimeIntervalDialog.setItems(new ArrayList<ReceptionIntervalsDictionary>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        final ReceptionIntervalsDictionary service = (ReceptionIntervalsDictionary) parent.getItemAtPosition(position);
                                        mTimeIntervalDialog.dismiss();
                                        mTimeIntervalPicker.setText(service.toString());
                                        _visitingId = String.valueOf(service.id);
                                        mTimeAppoitmentWarningTextView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null) {
                            // After any error, closing the dialog clears the doctor and time
                            // fields, stops the loading state and leaves the screen through
                            // onBackPressed.
                            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                            GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    mDoctorPicker.setText("");
                                    mTimeIntervalPicker.setText("");
                                    mTimeIntervalPicker.setEnabled(false);
                                    mTimeIntervalDialog.toggleDataLoading(false);
                                    dialog.dismiss();
                                    mContext.onBackPressed();
                                }
                            });
                        }
                    }
                });



    }

    /**
     * Set in GetDoctors as soon as doctors are requested, not when the service is clicked, so it
     * holds the new service id even if the doctor request fails.
     */
    private String _serviceId;
    private void GetDoctors(final String sId) {
        mDoctorDialog.toggleDataLoading(true);
        _serviceId = sId;

        MedicalData.getDoctors(getActivity(),
                getServicePrefix(),
                _medicalOrganizationId,
                mDateSelected,
                sId,
                new Response.Listener<DoctorDictionary[]>() {
                    @Override
                    public void onResponse(DoctorDictionary[] response) {

                        if (getActivity() != null) {
                            mDoctorDialog.toggleDataLoading(false);
                            // An empty list keeps the doctor picker disabled and only shows a
                            // message, so the user must pick another service or date.
                            if (response.length == 0) {
                                mDoctorPicker.setEnabled(false);

                                CustomDialog error = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                                error.setTitle(getString(R.string.no_medical_service_title));
                                error.setMessage(getString(R.string.no_doctor_service_message).toString());
                                error.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });

                                error.show();
                            } else {
                                // A fresh doctor list makes any earlier time choice belong to the
                                // previous service, so the time picker is cleared and locked.
                                mTimeIntervalPicker.setText("");
                                mTimeIntervalPicker.setEnabled(false);
                                mDoctorDialog.setItems(new ArrayList<DoctorDictionary>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        final DoctorDictionary service = (DoctorDictionary) parent.getItemAtPosition(position);
                                        mDoctorDialog.dismiss();
                                        mDoctorPicker.setText(service.toString());
                                        // Stores the doctor id, then enables the time picker and
                                        // fetches intervals for this doctor in the same click.
                                        _doctorId = String.valueOf(service.getId());
                                        mDoctorWarningTextView.setVisibility(View.GONE);

                                        mTimeIntervalPicker.setEnabled(true);
                                        GetTimeIntevals(service.getId());
                                    }
                                });
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                            GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {

                                    // After a doctor-list error, the service, doctor and time
                                    // fields are all cleared before the screen is left.
                                    mMedicalServicePicker.setText("");
                                    mDoctorPicker.setText("");
                                    mDoctorPicker.setEnabled(false);
                                    mDoctorDialog.toggleDataLoading(false);
                                    mTimeIntervalPicker.setText("");
                                    mTimeIntervalPicker.setEnabled(false);
                                    dialog.dismiss();
                                    mContext.onBackPressed();
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Loads the services offered by the attached organization on the given yyyy-MM-dd date.
     */
    private void SetUpMedicalServices(String dateSelected) {

        mMedicalServiceDialog.toggleDataLoading(true);

        MedicalData.getMedicalServices(getActivity(), getServicePrefix(), _medicalOrganizationId, dateSelected,
                new Response.Listener<MedicalServicesDictionary[]>() {
                    @Override
                    public void onResponse(MedicalServicesDictionary[] response) {

                        if (getActivity() != null) {

                            mMedicalServiceDialog.toggleDataLoading(false);
                            // An empty list disables the service picker and shows a message. The
                            // date stays set, so another date can be tried.
                            if (response.length == 0) {
                                mMedicalServicePicker.setEnabled(false);

                                CustomDialog error = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                                error.setTitle(getString(R.string.no_medical_service_title));
                                error.setMessage(getString(R.string.no_medical_service_message).toString());
                                error.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });

                                error.show();

                            } else {

                                // A new service list makes earlier doctor and time choices stale,
                                // so both are cleared and stay locked until a service is picked.
                                mDoctorPicker.setText("");
                                mTimeIntervalPicker.setText("");

                                mDoctorPicker.setEnabled(false);
                                mTimeIntervalPicker.setEnabled(false);

                                mMedicalServiceDialog.setItems(new ArrayList<MedicalServicesDictionary>(Arrays.asList(response)), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Picking a service unlocks the doctor picker and passes
                                        // the service id as a string to GetDoctors, which stores
                                        // it in _serviceId.
                                        final MedicalServicesDictionary service = (MedicalServicesDictionary) parent.getItemAtPosition(position);
                                        mMedicalServiceDialog.dismiss();
                                        mMedicalServicePicker.setText(service.toString());
                                        mMedicalServicesWarningTextView.setVisibility(View.GONE);
                                        mDoctorPicker.setEnabled(true);
                                        GetDoctors(String.valueOf(service.id));
                                    }
                                });
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                            GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {

                                    // A service-list error also drops the chosen date, resetting
                                    // the form back to the identifier step before the screen is
                                    // left.
                                    mDatePicker.setText("");
                                    mDateSelected = "";

                                    mMedicalServicePicker.setText("");
                                    mMedicalServicePicker.setEnabled(false);
                                    mMedicalServiceDialog.toggleDataLoading(false);

                                    mDoctorPicker.setText("");
                                    mTimeIntervalPicker.setText("");
                                    mDoctorPicker.setEnabled(false);
                                    mTimeIntervalPicker.setEnabled(false);
                                    dialog.dismiss();
                                    mContext.onBackPressed();
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Resets every picker, then sets up the identifier. With true, the user's stored identifier
     * and name are filled in, the field is locked, and the attachment lookup starts. With false,
     * the field is emptied and left editable for a spouse or child identifier.
     */
    private void CleanFields(boolean fillPersonalInfo){

        mDatePicker.setText("");
        mDateSelected = "";
        mDatePicker.setEnabled(false);

        mMedicalServicePicker.setText("");
        mMedicalServicePicker.setEnabled(false);

        mDoctorPicker.setText("");
        mDoctorPicker.setEnabled(false);
        mTimeIntervalPicker.setText("");
        mTimeIntervalPicker.setEnabled(false);

        if (fillPersonalInfo)
        {
            _iin_textview.setText(SharedPreferencesUtils.getIin(getActivity()).toString());
            _name_textview.setText(SharedPreferencesUtils.getFirstName(getActivity()) + " " + SharedPreferencesUtils.getLastName(getActivity()));

            // Because afterTextChanged starts checks only while the field is enabled, a locked
            // field never starts a second lookup.
            _iin_textview.setEnabled(false);
            _iin_textview.removeTextChangedListener(this);
            _name_textview.setVisibility(View.VISIBLE);
            mLoadingIcon.setVisibility(View.VISIBLE);
            _medical_textview.setVisibility(View.GONE);
            GetMedicalService();
        }
        else{
            _iin_textview.setText("");
            _name_textview.setText("");

            _iin_textview.setEnabled(true);
            // Removing before adding keeps this watcher registered once, since TextView would
            // otherwise add a second copy on each call.
            _iin_textview.removeTextChangedListener(this);
            _iin_textview.addTextChangedListener(this);
            _name_textview.setVisibility(View.GONE);
            _medical_textview.setText("");
        }
    }


    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P7_02.get();
    }


    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        mDateSelected = DateUtils.getFormattedDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
        mDatePicker.setText(DateUtils.getFormattedDate(calendar.getTimeInMillis(), "dd.MM.yyyy"));
        // The date is taken even if the dialog is then cancelled, so earlier choices are dropped.
        _serviceId = _doctorId = _visitingId = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    /**
     * Set from the attachment lookup and sent with every later request and the submission.
     * isFormValid shows a server-fault dialog when it is missing.
     */
    private String _medicalOrganizationId;

    @Override
    public void afterTextChanged(Editable s) {

        // Checks the identifier field rather than s, and runs before the early return, so the
        // warning is also hidden when the date text changes.
        if (!_iin_textview.getText().toString().isEmpty()) mIinWarningTextView.setVisibility(View.GONE);

        if (_iin_textview.getText().hashCode() != s.hashCode()) {
            return;
        }


        // Detaches itself while it edits the field, because the truncating setText below would
        // otherwise re-enter this method. It reattaches at the end.
        _iin_textview.removeTextChangedListener(this);

        // Any identifier edit invalidates the attachment and everything after it, so all pickers
        // are emptied and locked until a new lookup succeeds.
        mDatePicker.setText("");
        mDateSelected = "";
        mDatePicker.setEnabled(false);
        mMedicalServicePicker.setText("");
        mMedicalServicePicker.setEnabled(false);
        mDoctorPicker.setText("");
        mDoctorPicker.setEnabled(false);
        mTimeIntervalPicker.setText("");
        mTimeIntervalPicker.setEnabled(false);


        // Text longer than DEFAULT_IIN_SIZE is cut to its first 12 characters, and the cursor is
        // moved to the end. For example, 13 pasted characters keep the first 12.
        if (_iin_textview.getText().length() > Constants.DEFAULT_IIN_SIZE) {
            _iin_textview.setText(_iin_textview.getText().toString().substring(0, 12));
            _iin_textview.setSelection(_iin_textview.getText().length());
        }
        else if (_iin_textview.getText().length() == Constants.DEFAULT_IIN_SIZE && _iin_textview.isEnabled()) {


            _medical_textview.setVisibility(View.GONE);
            mLoadingIcon.setVisibility(View.VISIBLE);
           checkFormFields();
        }

        _iin_textview.addTextChangedListener(this);

    }


    /**
     * Locks the date until the organization is known. On success, it shows the organization,
     * stores its id, unlocks the date and switches the notification view to child 1. On failure,
     * it clears the organization, keeps the date locked and shows child 0.
     */
    private void GetMedicalService(){

        if (mDatePicker != null) mDatePicker.setEnabled(false);

        MedicalData.getMedicalMOAttachment(getActivity(),
                getServicePrefix(),
                _iin_textview.getText().toString(),
                new Response.Listener<MedicalMODictionary>() {
                        @Override
                        public void onResponse(MedicalMODictionary response) {

                            if (getActivity() != null) {
                                mLoadingIcon.setVisibility(View.GONE);
                                _medical_textview.setVisibility(View.VISIBLE);
                                _medical_textview.setText(response.toString());
                                _medicalOrganizationId = response.getId();
                                mDatePicker.setEnabled(true);
                                ((ViewSwitcher) getView().findViewById(R.id.switcher_notifications)).setDisplayedChild(1);
                            }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
                            mLoadingIcon.setVisibility(View.GONE);
                            _medical_textview.setVisibility(View.VISIBLE);
                            _medical_textview.setText("");
                            mDatePicker.setEnabled(false);
                            ((ViewSwitcher) getView().findViewById(R.id.switcher_notifications)).setDisplayedChild(0);
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                });
    }


    /**
     * Checks every field without stopping at the first failure, so all missing-field warnings
     * appear at once. The date check uses the displayed text, not mDateSelected.
     */
    private boolean isFormValid(){

        boolean formIsValid = true;

        if (_iin_textview.getText().toString().isEmpty()){
            mIinWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }
        if (mDatePicker.getText().toString().isEmpty()){
            mDateReceiptWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }
        if (_medicalOrganizationId == null || _medicalOrganizationId.isEmpty()){
            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
            formIsValid = false;
        }
        if (_serviceId == null || _serviceId.isEmpty()){
            mMedicalServicesWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }
        if (_doctorId == null || _doctorId.isEmpty()){
            mDoctorWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }
        if (_visitingId == null || _visitingId.isEmpty()){
            mTimeAppoitmentWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        return formIsValid;
    }

    /**
     * Id of the chosen doctor, set on a doctor click and nulled when the date changes.
     */
    private String _doctorId;

    @Override
    public void onClick(View v) {

        // Yourself refills and re-fetches with the stored identifier. Spouse and child first
        // cancel pending requests, so no reply for the previous identifier can fill the form, and
        // then empty the editable field.
        switch (v.getId()){
            case R.id.yourself_radio_button:
                CleanFields(true);
            break;

            case R.id.spouse_radio_button:
            case R.id.child_radio_button:
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                CleanFields(false);
                break;
        }
    }

    @Override
    public void onResponse(Boolean response) {
        if (getActivity() != null) {
            if (!response) {
                _medical_textview.setVisibility(View.VISIBLE);
                mLoadingIcon.setVisibility(View.GONE);
                GlobalUtils.showErrorDialog(mContext.getString(R.string.service_p7_02_zags_resource_not_found), mContext);
            } else {
                GetMedicalService();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getActivity() != null) {
            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());
            _medical_textview.setVisibility(View.VISIBLE);
            mLoadingIcon.setVisibility(View.GONE);
            GlobalUtils.handleHttpError(mContext, error);
        }


    }
}
