/*
 * Drives a request form for service prefix P50_11. It loads category, test-type and language-level
 * lists into picker dialogs, and fetches the available dates whenever those choices change. The
 * pay button is enabled once validateForm passes. Pressing pay runs a chain of callbacks: date
 * approval, StartTransaction, then a state query that puts the request number and declarant id
 * into mRequestBody. openDialog then offers the signing methods OTP, EDS and M_EDS; each sends
 * mRequestBody and ends by replacing this fragment with a gateway or certificate fragment. onStop
 * removes the text watchers and cancels requests tagged with the service prefix, and onStart puts
 * both back.
 */
package com.prilaro.kazakhstan.egov.fragment.s5011;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.SignatureAdapter;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.DefaultCertificateFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.ArtaSinergy;
import com.prilaro.kazakhstan.egov.logic.CertificateData;
import com.prilaro.kazakhstan.egov.logic.MSignData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceOTPData;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.ArtaSinergyDates;
import com.prilaro.kazakhstan.egov.model.ArtaSinergyDatesApproval;
import com.prilaro.kazakhstan.egov.model.ArtaSinergyType;
import com.prilaro.kazakhstan.egov.model.GenOTPResponse;
import com.prilaro.kazakhstan.egov.model.OTPResponse;
import com.prilaro.kazakhstan.egov.model.Phone;
import com.prilaro.kazakhstan.egov.model.RequestNumber;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.model.UserPhones;
import com.prilaro.kazakhstan.egov.model.VerificationTypes;
import com.prilaro.kazakhstan.egov.model.XmlTimestamp;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own pay-button clicks and serves as the SignatureAdapter callback, whose onInfoClick
 * turns the signing dialog into a help page.
 */
public class RequestFragment extends ServiceInformationFragment implements
        View.OnClickListener, SignatureAdapter.SignatureAdapterInterface {

    /**
     * Activity captured in onAttach; the error handlers pass it to RequestManager and GlobalUtils.
     */
    private Activity mContext;
    /**
     * Built when the date is approved, then updated with the server's request number and declarant
     * id. genOTP, sendOTP, getXML and sendMSign all send this same object, so it must be filled
     * before openDialog runs.
     */
    private JSONObject mRequestBody;
    private EditText mEditTextIIN;
    private EditText mEditTextContact;
    private MGOVPicker mCategoryPicker;
    private MGOVPicker mTypePicker;
    private MGOVPicker mKnowledgePicker;
    private MGOVPicker mDatePicker;
    private MGOVPicker mTimePicker;

    /**
     * Dates from the last successful fetch. The values go to the java.sql.Date(long) constructor,
     * so they are milliseconds since the epoch. The field is cleared whenever the category, type
     * or knowledge text changes.
     */
    private ArtaSinergyDates mDates;
    private ArtaSinergyType mType;
    private ArtaSinergyType mKnowledge;
    private ArtaSinergyType mCategory;
    private ArtaSinergyType mDate;
    /**
     * Result of StartTransaction. Its requestNumber feeds the state query, and changeToPayDetail
     * builds the gateway fragment from it.
     */
    private Transaction mTransaction;
    /**
     * Index into mDates.dates of the chosen date, or -1 when none is chosen. validateForm requires
     * a value other than -1, and getJSONParams sends a date only when it is set.
     */
    private int mSelectedDate;
    private TextView mKnowledgeLabel;
    private CustomDialog mCategoryDialog;
    private CustomDialog mTypeDialog;
    private CustomDialog mKnowledgeDialog;
    private CustomDialog mDateDialog;
    private CustomDialog mTimeDialog;

    private ButtonWithLoader mPayButton;
    /**
     * Counts successful list responses in buildDialog; the loading popup closes when it equals the
     * number of ArtaSinergyEnum constants.
     */
    private int mVolleyRequestCounter;
    private ProgressDialog mWaitingProgress;
    /**
     * Popup of the date fetch in mGetDatesWatcher, kept so onStart can tell that onStop
     * interrupted a fetch.
     */
    private ProgressDialog mDatesProgress;
    /**
     * Set by onStop, which removes the listeners and cancels the requests; onStart then puts them
     * back.
     */
    private boolean mStopped;

    /**
     * Declarant id from the state query that follows StartTransaction; it is passed on to
     * DefaultCertificateFragment.
     */
    private String mDeclarantId;
    /**
     * OK/Cancel signing dialog, used when at most one verification type is offered.
     */
    private CustomDialog new_requestTypes;
    /**
     * Close-type signing dialog shown by openDialog. The OTP, phone and certificate steps reuse
     * its content area.
     */
    private CustomDialog requestTypes;
    /**
     * Refers to the same dialog as requestTypes; onInfoClick writes help text into it.
     */
    private CustomDialog mRequestTypes;
    /**
     * Accepts only the masked shape the contact watcher produces. For example, (123) 456-78-90
     * matches, while 1234567890 or (123)456-78-90 do not. The pattern is anchored at both ends, so
     * any extra character fails.
     */
    private final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");


    /**
     * Use this method to create a new instance of this fragment.
     *
     * @param args
     * @return A new instance of fragment RequestFragment.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called once the fragment is associated with its activity.
     *
     * @param activity
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    /**
     * This defines the layout to be inflated for the fragment and sets button
     * onClick listeners.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 1st: Inflates the layout for this fragment.
        View rootView = inflater.inflate(
                R.layout.fragment_service_p_50_11_request, container, false);

        // i: Retrieves references to the UI elements.
        mSelectedDate = -1;
        // Each new view starts with no date chosen, no list responses counted and the stopped flag
        // cleared.
        mVolleyRequestCounter = 0;
        mStopped = false;

        mPayButton = (ButtonWithLoader) rootView.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        mEditTextIIN = (EditText) rootView.findViewById(R.id.iin);
        mEditTextContact = (EditText) rootView.findViewById(R.id.contact);
        mCategoryPicker = (MGOVPicker) rootView.findViewById(R.id.categoryPicker);
        mTypePicker = (MGOVPicker) rootView.findViewById(R.id.typePicker);
        mKnowledgePicker = (MGOVPicker) rootView.findViewById(R.id.knowledgePicker);
        mDatePicker = (MGOVPicker) rootView.findViewById(R.id.datePicker);
        mTimePicker = (MGOVPicker) rootView.findViewById(R.id.timePicker);
        mKnowledgeLabel = (TextView) rootView.findViewById(R.id.knowledgeLabel);

        // Each picker opens its own dialog. buildDialogs fills the first three asynchronously, and
        // mGetDatesWatcher fills the date and time dialogs.
        mCategoryDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mTypeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mKnowledgeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mTimeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        // Hidden until a test type with id "02" is picked in the type dialog.
        mKnowledgePicker.setVisibility(View.GONE);
        mKnowledgeLabel.setVisibility(View.GONE);
        mCategoryPicker.bindDialog(mCategoryDialog);
        mTypePicker.bindDialog(mTypeDialog);
        mKnowledgePicker.bindDialog(mKnowledgeDialog);
        mDatePicker.bindDialog(mDateDialog);
        mTimePicker.bindDialog(mTimeDialog);

        // Stays up until every list request answers or one fails. onStart uses isShowing to detect
        // an unfinished load.
        mWaitingProgress = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));

        // ii: Builds the spinners and fills the EditText fields if possible.
        buildDialogs();
        // The IIN is set while the watchers are removed. The contact number is set after they are
        // added back, so mTextWatcher formats the stored number and runs validateForm.
        disableTextListeners();
        this.mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        enableTextListeners();
        this.mEditTextContact.setText(SharedPreferencesUtils.getMsisdn(getActivity()));
        // Setting this text fires mGetDatesWatcher. It finds mCategory still null, clears the date
        // state and returns without fetching.
        this.mCategoryPicker.setText(getResources().getString(R.string.category_test_default_value));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listeners removed by onStop come back, and a list or date fetch it cancelled is made
        // again.
        if (mStopped) {
            mStopped = false;
            // Removing before adding keeps each watcher registered once. addTextChangedListener
            // appends to a list, so adding twice would fire a watcher twice.
            disableTextListeners();
            enableTextListeners();
            // The loading popup is still showing only if the count never reached its target before
            // onStop cancelled the requests. Counting restarts at zero for the new round of
            // requests.
            if (mWaitingProgress.isShowing()) {
                mVolleyRequestCounter = 0;
                buildDialogs();
            }
            // An open date popup means the date fetch was cancelled. The old popup is dismissed
            // and the watcher runs again, opening a new one. afterTextChanged never reads its
            // Editable, so passing null is harmless.
            if (mDatesProgress != null && mDatesProgress.isShowing()) {
                mDatesProgress.dismiss();
                mGetDatesWatcher.afterTextChanged(null);
            }
        }
    }

    /**
     * Starts the three list requests. Each click listener stores the chosen ArtaSinergyType, shows
     * it in its picker and revalidates. Setting that picker text also fires mGetDatesWatcher, so
     * every new choice reloads the dates.
     */
    private void buildDialogs() {
        buildDialog(ArtaSinergy.ArtaSinergyEnum.CATEGORIES, mCategoryDialog,
                mCategoryPicker, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        mCategory = (ArtaSinergyType) parent.getItemAtPosition(position);
                        mCategoryPicker.setText(mCategory.toString());
                        validateForm();
                        mCategoryDialog.dismiss();
                    }
                });
        buildDialog(ArtaSinergy.ArtaSinergyEnum.TYPES, mTypeDialog,
                mTypePicker, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        mType = (ArtaSinergyType) parent.getItemAtPosition(position);
                        mTypePicker.setText(mType.toString());

                        // Only type id "02" shows the language-level picker. validateForm and
                        // mGetDatesWatcher both also require mKnowledge for that type.
                        if (mType.id.equals("02")) {
                            mKnowledgePicker.setVisibility(View.VISIBLE);
                            mKnowledgeLabel.setVisibility(View.VISIBLE);
                        } else {
                            mKnowledgePicker.setVisibility(View.GONE);
                            mKnowledgeLabel.setVisibility(View.GONE);
                        }

                        validateForm();
                        mTypeDialog.dismiss();
                    }
                });
        buildDialog(ArtaSinergy.ArtaSinergyEnum.LANGUAGE_LEVELS, mKnowledgeDialog,
                mKnowledgePicker, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        mKnowledge = (ArtaSinergyType) parent.getItemAtPosition(position);
                        mKnowledgePicker.setText(mKnowledge.toString());
                        validateForm();
                        mKnowledgeDialog.dismiss();
                    }
                });
    }

    /**
     * Fetches one list for enumType, fills dialog with it and wires onItemClickListener to its
     * rows. On success it also tries to preselect the default category or test type, then enables
     * picker. If any list fails, every request for this service is cancelled, and closing the
     * error popup leaves the screen.
     */
    private void buildDialog(ArtaSinergy.ArtaSinergyEnum enumType, final CustomDialog dialog,
                             final MGOVPicker picker, final AdapterView.OnItemClickListener onItemClickListener) {

        ArtaSinergy.GetArtaSinergy(getActivity(), enumType, getServicePrefix(),
                new Response.Listener<ArrayList<ArtaSinergyType>>() {
                    @Override
                    public void onResponse(final ArrayList<ArtaSinergyType> response) {

                        // Removes the first entry whose id is "0". The break right after remove
                        // ends the loop before the for-each iterator can throw
                        // ConcurrentModificationException.
                        for (ArtaSinergyType types : response)
                            if (types.id.equals("0")) {
                                response.remove(types);
                                break;
                            }

                        // The dialog gets its own copy of the list.
                        dialog.setItems(new ArrayList<>(response), onItemClickListener);

                        // Work that needs resources runs only while the fragment is attached. The
                        // counter below still increments when it is not.
                        if (getActivity() != null) {

                            final String categoryDefaultValue = getResources().getString(R.string.category_test_default_value);
                            final String typeOfTestDefaultValue = getResources().getString(R.string.type_of_test_default);
                            String currentLanguage;
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                // With an English locale the default values are matched against the Russian names.
                                currentLanguage = "ru";
                            } else {
                                currentLanguage = Locale.getDefault().getLanguage();
                            }

                            // Compares each localized name with both defaults, and the first match
                            // of either stops the scan. For example, a category list row whose
                            // name equals category_test_default_value sets mCategory and the
                            // category picker text, and nothing in that list can then set mType.
                            for (int i = 0; i < response.size(); i++)
                                if (response.get(i).getString(currentLanguage).equals(categoryDefaultValue)) {
                                    mCategory = response.get(i);
                                    mCategoryPicker.setText(categoryDefaultValue);
                                    break;
                                } else if (response.get(i).getString(currentLanguage).equals(typeOfTestDefaultValue)) {
                                    mType = response.get(i);
                                    mTypePicker.setText(typeOfTestDefaultValue);
                                    break;
                                }

                            // The picker becomes usable only once its list has arrived.
                            picker.setEnabled(true);
                        }
                        // Responses may arrive in any order. Only the count matters, so the popup
                        // closes on whichever response comes last.
                        mVolleyRequestCounter++;

                        if (mVolleyRequestCounter == ArtaSinergy.ArtaSinergyEnum.values().length)
                            mWaitingProgress.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The popup closes on the first failure, even while other lists are still
                        // loading.
                        mWaitingProgress.dismiss();

                        String errorDescription = "An unspecified error has occurred.";

                        if (error != null && error.networkResponse != null) {
                            errorDescription = Integer.toString(error.networkResponse.statusCode);
                        }

                        // Something went wrong. Possibly log.
                        Log.e("error", errorDescription);

                        // Kills all the HTTP requests ASAP.
                        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());

                        // Handles several HTTP error and their representative popups.
                        GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                getActivity().onBackPressed();
                            }
                        });
                    }
                });

        // Runs each time a list request is queued, right after queuing. The IIN and contact fields
        // are refilled from saved preferences every time, so edits made before onStart rebuilds
        // the lists are overwritten.
        disableTextListeners();
        this.mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        enableTextListeners();
        this.mEditTextContact.setText(SharedPreferencesUtils.getMsisdn(getActivity()));
    }

    /**
     * Neat utility that will kill all RESTful requests if the user leaves this
     * fragment and prevents any callback against its UI.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Watchers come off here and are restored by onStart, which removes and re-adds them.
        disableTextListeners();
        // Volley's cancelAll with a tag stops queued and running requests carrying that tag, here
        // the service prefix.
        RequestManager.getInstance(getActivity()).getRequestQueue()
                .cancelAll(getServicePrefix());
        // A cancelled request calls no listener, so a form locked by the pay button is unlocked
        // here.
        if (!mEditTextContact.isEnabled())
            setFormState(true);
        mStopped = true;
    }

    /**
     * Gets an instance's service code.
     *
     * @return
     */
    @Override
    public String getServicePrefix() {
        // The prefix is also the tag given to cancelAll. It therefore sets which requests onStop
        // and the error handlers cancel.
        return ServicePrefixEnum.P50_11.get();
    }

    /**
     * Enables pay only when all of these hold: the trimmed contact matches phoneNumberValidation,
     * a category is chosen and its picker shows text, a type is chosen, a language level is chosen
     * if the type id is "02", and a date index is set. For example, type "02" with mKnowledge null
     * keeps pay disabled even with a valid phone and date.
     */
    public void validateForm() {
        this.mPayButton.setEnabled(
                this.phoneNumberValidation.matches(this.mEditTextContact.getText().toString().trim())
                        && this.mCategory != null && this.mCategoryPicker.getText().length() != 0
                        && this.mType != null
                        && (!this.mType.id.equals("02") || this.mKnowledge != null)
                        && this.mSelectedDate != -1);
    }

    /**
     * Triggers actions to be done once a UI element with a declared onClick
     * listener is clicked. All Buttons in this layout have their listeners
     * declared in the same class, so we just need to figure out which button
     * was pressed.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // In this case, the pay button was clicked and the service needs to be paid.
            case R.id.pay_button:
                //i: Fill up the JSON object to create a service request
                setFormState(false);
                // The chosen date must be approved first. The approval reply supplies the payment
                // amount and terminal used in the transaction body. If success is false, the form
                // is unlocked and an error is shown.
                ArtaSinergy.GetArtaSinergyDatesApproval(getActivity(), getServicePrefix(), getJSONParams(), new Response.Listener<ArtaSinergyDatesApproval>() {
                    @Override
                    public void onResponse(ArtaSinergyDatesApproval response) {
                        if (response.success) {

                            // Body for StartTransaction. The IIN serves as iin and payerIIN, and
                            // also as declarantUin until the state query. The date is sent as the
                            // raw value from mDates, not as the formatted text.
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("iin", RequestFragment.this.mEditTextIIN.getText().toString());
                                // Empty placeholder, replaced by the server's number after
                                // StartTransaction.
                                obj.put("requestNumber", "");
                                obj.put("date", RequestFragment.this.mDates.dates[RequestFragment.this.mSelectedDate]);
                                obj.put("amount", response.paymentSum);
                                obj.put("terminal", response.paymentTerminalId);
                                obj.put("payerIIN", RequestFragment.this.mEditTextIIN.getText().toString());
                                obj.put("declarantUin", RequestFragment.this.mEditTextIIN.getText().toString());
                                // Strips the mask down to digits. For example, (123) 456-78-90
                                // becomes (123)456-78-90, then (123)4567890, then 123)4567890, and
                                // finally 1234567890.
                                obj.put("phone", RequestFragment.this.mEditTextContact.getText().toString().trim()
                                        .replace(" ", "")
                                        .replace("-", "")
                                        .replace("(", "")
                                        .replace(")", ""));
                                // level is sent only for type "02", even when a level was picked
                                // earlier under another type.
                                if (RequestFragment.this.mKnowledge != null && RequestFragment.this.mType.id.equals("02"))
                                    obj.put("level", RequestFragment.this.mKnowledge.id);
                                obj.put("category", RequestFragment.this.mCategory.id);
                                obj.put("testType", RequestFragment.this.mType.id);
                                // Kept in a field because the later callbacks and every signing
                                // method read it.
                                RequestFragment.this.mRequestBody = obj;

                                ArtaSinergy.StartTransaction(RequestFragment.this.getActivity(), RequestFragment.this.getServicePrefix(), obj, new Response.Listener<Transaction>() {
                                    @Override
                                    public void onResponse(Transaction response) {
                                        // Stored before the state query, because changeToPayDetail
                                        // reads it later.
                                        RequestFragment.this.mTransaction = response;

                                        ServiceRequestData.getState(RequestFragment.this.getActivity(), RequestFragment.this.getServicePrefix(), RequestFragment.this.mTransaction.requestNumber, new Response.Listener<RequestState>() {
                                            @Override
                                            public void onResponse(RequestState response) {
                                                try {
                                                    // The empty request number and the IIN-based
                                                    // declarantUin are replaced by the transaction's
                                                    // number and the declarant id from the state.
                                                    RequestFragment.this.mRequestBody.remove("requestNumber");
                                                    RequestFragment.this.mRequestBody.remove("declarantUin");
                                                    RequestFragment.this.mRequestBody.put("requestNumber", RequestFragment.this.mTransaction.requestNumber);
                                                    RequestFragment.this.mRequestBody.put("declarantUin", response.getDeclarantIdentificationNumber());

                                                    RequestFragment.this.mDeclarantId = response.getDeclarantIdentificationNumber();
                                                    // The form stays locked and the loader stays on
                                                    // while openDialog shows the signing choice.
                                                    RequestFragment.this.openDialog();

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A failed state query unlocks the form before the
                                                // error is shown, and the screen stays open.
                                                RequestFragment.this.setFormState(true);
                                                GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error);
                                            }
                                        });
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed StartTransaction goes further than a failed
                                        // state query. It cancels every request for this service,
                                        // and closing the error popup leaves the screen.
                                        RequestFragment.this.setFormState(true);
                                        String errorDescription = "An unspecified error has occurred.";

                                        if (error != null && error.networkResponse != null) {
                                            errorDescription = Integer.toString(error.networkResponse.statusCode);
                                        }

                                        // Something went wrong. Possibly log.
                                        Log.e("error", errorDescription);

                                        // Kills all the HTTP requests ASAP.
                                        RequestManager.getInstance(RequestFragment.this.mContext).getRequestQueue().cancelAll(RequestFragment.this.getServicePrefix());

                                        // Handles several HTTP error and their representative popups.
                                        GlobalUtils.handleHttpError(RequestFragment.this.mContext, error, new CustomDialog.OnCloseClickListener() {
                                            @Override
                                            public void onClick(CustomDialog dialog) {
                                                dialog.dismiss();
                                                RequestFragment.this.getActivity().onBackPressed();
                                            }
                                        });
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON failure unlocks the form, and StartTransaction is never
                                // called.
                                RequestFragment.this.setFormState(true);
                            }
                        } else {
                            // The approval answered without success: the form unlocks, a generic
                            // server error is shown and no transaction starts.
                            RequestFragment.this.setFormState(true);
                            GlobalUtils.showErrorDialog(mContext.getString(R.string.server_fault_error), mContext);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed approval request is handled like a failed StartTransaction: the
                        // form unlocks, requests are cancelled, the error popup shows and closing
                        // it leaves the screen.
                        RequestFragment.this.setFormState(true);
                        String errorDescription = "An unspecified error has occurred.";

                        if (error != null && error.networkResponse != null) {
                            errorDescription = Integer.toString(error.networkResponse.statusCode);
                        }

                        // Something went wrong. Possibly log.
                        Log.e("error", errorDescription);

                        // Kills all the HTTP requests ASAP.
                        RequestManager.getInstance(RequestFragment.this.mContext).getRequestQueue().cancelAll(RequestFragment.this.getServicePrefix());

                        // Handles several HTTP error and their representative popups.
                        GlobalUtils.handleHttpError(RequestFragment.this.mContext, error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                RequestFragment.this.getActivity().onBackPressed();
                            }
                        });
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Builds the parameters shared by the date fetch and the date approval. The date is added only
     * once dates are loaded and one is chosen. The fetch from mGetDatesWatcher therefore carries
     * no date, because mDates has just been cleared, while the approval does carry one.
     * languageLevelCode is added whenever a level has been picked, whatever the type. mCategory
     * and mType must be set; both callers check this first.
     */
    private JSONObject getJSONParams() {

        JSONObject params = new JSONObject();
        try {

            params.put("iin", this.mEditTextIIN.getText());
            params.put("categoryCode", this.mCategory.id);
            params.put("typeCode", this.mType.id);
            if (this.mKnowledge != null)
                params.put("languageLevelCode", this.mKnowledge.id);
            if (this.mSelectedDate != -1 && this.mDates != null)
                params.put("date", this.mDates.dates[this.mSelectedDate]);

        } catch (JSONException e) {
            // A JSON failure unlocks the form, and whatever was added so far is returned.
            setFormState(true);
        }

        return params;
    }

    /**
     * Removes the date watcher from the three pickers and the formatter from the contact field.
     * The IIN field and the date and time pickers carry none of these watchers.
     */
    private void disableTextListeners() {
        this.mCategoryPicker.removeTextChangedListener(mGetDatesWatcher);
        this.mKnowledgePicker.removeTextChangedListener(mGetDatesWatcher);
        this.mTypePicker.removeTextChangedListener(mGetDatesWatcher);
        this.mEditTextContact.removeTextChangedListener(this.mTextWatcher);
    }

    /**
     * Every caller runs disableTextListeners first, so no watcher is attached twice.
     */
    private void enableTextListeners() {
        this.mCategoryPicker.addTextChangedListener(mGetDatesWatcher);
        this.mKnowledgePicker.addTextChangedListener(mGetDatesWatcher);
        this.mTypePicker.addTextChangedListener(mGetDatesWatcher);
        this.mEditTextContact.addTextChangedListener(this.mTextWatcher);
    }

    /**
     * Formats the contact field while the user types and revalidates after each change.
     * mVerifChanges holds how many characters the change inserts, and len holds the text length
     * before the change; afterTextChanged uses both to choose a formatter.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private int mVerifChanges;
        int len = 0;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateForm();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String text = mEditTextContact.getText().toString();
            len = text.length();
            mVerifChanges = after;
        }

        public void afterTextChanged(Editable s) {
            String text = mEditTextContact.getText().toString();

            // The watcher detaches itself so that its own setText does not call it again, and
            // reattaches at the end.
            mEditTextContact.removeTextChangedListener(mTextWatcher);
            // Typed characters are formatted in place; pasted numbers are reformatted as a whole.
            if (mVerifChanges != 10) {
                // Examples: inserting exactly 10 characters, such as setting a ten-digit number,
                // takes the outer else branch. Typing one character (after 1) or deleting (after
                // 0) goes to inputMobilePhonePretty. Inserting any other count above 2 also
                // reformats the whole text.
                if ((mVerifChanges > 2)) {
                    mEditTextContact.setText(
                            GlobalUtils.mobilePhonePlainText2REGEX(text));
                } else
                    GlobalUtils.inputMobilePhonePretty(text, s, len);
            } else {
                mEditTextContact.setText(
                        GlobalUtils.mobilePhonePlainText2REGEX(text));
            }
            mEditTextContact.addTextChangedListener(mTextWatcher);
            validateForm();
        }
    };
    /**
     * Reloads the available dates whenever the category, type or knowledge picker text changes.
     * Any change first drops the chosen date, clears the date and time pickers and disables pay,
     * so a date chosen under the old choices is not kept.
     */
    TextWatcher mGetDatesWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watchers stay removed while the fetch runs. They are re-added on every exit:
            // early return, empty reply, success and error.
            RequestFragment.this.disableTextListeners();

            mDatePicker.setEnabled(false);
            mDatePicker.setText("");
            mTimePicker.setEnabled(false);
            mTimePicker.setText("");
            mDates = null;
            mSelectedDate = -1;
            mPayButton.setEnabled(false);

            // There is nothing to fetch until category, type and, for type "02", the language
            // level are all set.
            if (mCategory == null || mCategoryPicker.getText().length() == 0 || mType == null
                    || (mType.id.equals("02") && mKnowledge == null)) {
                RequestFragment.this.enableTextListeners();
                return;
            }

            // Made non-cancellable so back cannot dismiss it while the fetch runs. It is stored so
            // onStart can restart an interrupted fetch.
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));
            dialog.setCancelable(false);
            mDatesProgress = dialog;

            ArtaSinergy.GetArtaSinergyDates(getActivity(), getServicePrefix(), getJSONParams(), new Response.Listener<ArtaSinergyDates>() {

                @Override
                public void onResponse(final ArtaSinergyDates response) {
                    // A missing or empty date list is treated as a server fault, and the date and
                    // time pickers stay disabled.
                    if (response == null || response.dates.length == 0) {
                        dialog.dismiss();
                        RequestFragment.this.enableTextListeners();
                        GlobalUtils.showErrorDialog(mContext.getString(R.string.server_fault_error), mContext);
                        return;
                    }

                    mDates = response;
                    // Uses the default locale and time zone, so the day shown depends on the
                    // device's zone. For example, a value of 0 shows as 01.01.1970 in UTC.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    final String[] formattedDates = new String[response.dates.length];

                    for (int i = 0; i < mDates.dates.length; i++)
                        formattedDates[i] = dateFormat.format(new Date(mDates.dates[i]));

                    // Positions in formattedDates match positions in mDates.dates, so the chosen
                    // index later selects the raw value to send.
                    mDateDialog.setItems(formattedDates, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            mSelectedDate = position;
                            mDatePicker.setText(formattedDates[mSelectedDate]);
                            mDateDialog.dismiss();
                            validateForm();
                        }
                    });

                    // The time list has one fixed entry. Choosing it only closes the dialog and
                    // changes no state.
                    final String[] times = new String[]{"00:00"};
                    mTimeDialog.setItems(times, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            mTimeDialog.dismiss();
                        }
                    });

                    mDatePicker.setEnabled(true);
                    mTimePicker.setEnabled(true);
                    dialog.dismiss();
                    RequestFragment.this.enableTextListeners();
                    // The first date is preselected, so the form can validate without the date
                    // dialog ever being opened.
                    mDatePicker.setText(formattedDates[0]);
                    mTimePicker.setText(times[0]);
                    mSelectedDate = 0;
                    validateForm();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failure is handled as for the lists: the watchers come back, all requests
                    // for this service are cancelled, and closing the popup leaves the screen.
                    dialog.dismiss();
                    RequestFragment.this.enableTextListeners();
                    String errorDescription = "An unspecified error has occurred.";

                    if (error != null && error.networkResponse != null) {
                        errorDescription = Integer.toString(error.networkResponse.statusCode);
                    }

                    // Something went wrong. Possibly log.
                    Log.e("error", errorDescription);

                    // Kills all the HTTP requests ASAP.
                    RequestManager.getInstance(mContext).getRequestQueue().cancelAll(getServicePrefix());

                    // Handles several HTTP error and their representative popups.
                    GlobalUtils.handleHttpError(mContext, error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        }
                    });
                }
            });
        }
    };

    /**
     * Locks or unlocks the contact field and the category, type, knowledge and date pickers, and
     * shows the pay loader while they are locked. The IIN field and the time picker are left as
     * they are.
     */
    private void setFormState(boolean enabled) {
        this.mEditTextContact.setEnabled(enabled);
        this.mCategoryPicker.setEnabled(enabled);
        this.mTypePicker.setEnabled(enabled);
        this.mKnowledgePicker.setEnabled(enabled);
        this.mDatePicker.setEnabled(enabled);
        this.mPayButton.toggleLoader(!enabled);
    }

    /**
     * Runs after the state query and again from onInfoClick's back button. Each call builds both
     * signing dialogs anew, replacing the earlier ones in the fields, and shows the close-type
     * one. Once it appears, the verification types are fetched, and createList decides which
     * dialog holds the choices.
     */
    public void openDialog() {

        new_requestTypes = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
        new_requestTypes.setTitle(getActivity().getString(R.string.title_choose_signing));
        new_requestTypes.setOKButtonLabel(R.string.sign);
        new_requestTypes.setCancelButtonLabel(R.string.cancel);

        requestTypes = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRequestTypes = requestTypes;
        requestTypes.setTitle(getActivity().getString(R.string.title_choose_signing));

        requestTypes.setOnShowListener(new DialogInterface.OnShowListener() {
                                           @Override
                                           public void onShow(DialogInterface dialog) {
                                               requestTypes.toggleDataLoading(true);
                                               // Uses the IIN from SharedPreferencesUtils, not the
                                               // text in the IIN field.
                                               CertificateData.getVerificationTypes(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VerificationTypes>() {

                                                   @Override
                                                   public void onResponse(VerificationTypes response) {

                                                       requestTypes.toggleDataLoading(false);
                                                       createList(response);

                                                   }
                                               }, new Response.ErrorListener() {
                                                   @Override
                                                   public void onErrorResponse(VolleyError error) {
                                                       requestTypes.toggleDataLoading(false);
                                                       // A failure closes the dialog and shows the error.
                                                       requestTypes.dismiss();
                                                       GlobalUtils.handleHttpError(getActivity(), error);
                                                   }
                                               });

                                           }
                                       }
        );

        requestTypes.show();
    }

    /**
     * With zero or one method, the OK/Cancel dialog appears over requestTypes, and OK acts on the
     * first method directly. With more methods, the list goes into requestTypes and clicking a row
     * picks one. Items are compared as the strings "OTP", "EDS" and "M_EDS"; any other item does
     * nothing.
     */
    private void createList(final VerificationTypes response) {
        if (response.getCount() <= 1) {
            new_requestTypes.setItems(new SignatureAdapter(getActivity(), this, response),
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            new_requestTypes.dismiss();
                            // OTP and M_EDS keep requestTypes open because signByOTP and
                            // getPhoneNumbers reuse it. EDS closes it, because signing moves to
                            // another fragment.
                            if (parent.getItemAtPosition(position).equals("OTP")) {
                                signByOTP();

                            } else if (parent.getItemAtPosition(position).equals("EDS")) {
                                signByCertificate();
                                requestTypes.dismiss();
                                new_requestTypes.dismiss();

                            } else if (parent.getItemAtPosition(position).equals("M_EDS")) {
                                getPhoneNumbers();
                            }
                        }
                    });
            new_requestTypes.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new_requestTypes.dismiss();
                    // With no method there is nothing to sign with, so the form is unlocked.
                    if (response.getCount() == 0) {
                        requestTypes.dismiss();
                        setFormState(true);
                        return;
                    }
                    if (response.getItemAt(0).equals("OTP")) {
                        signByOTP();

                    } else if (response.getItemAt(0).equals("EDS")) {
                        signByCertificate();
                        requestTypes.dismiss();
                        new_requestTypes.dismiss();

                    } else if (response.getItemAt(0).equals("M_EDS")) {
                        getPhoneNumbers();
                    }

                }
            });
            // Cancel closes both dialogs.
            new_requestTypes.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestTypes.dismiss();
                    new_requestTypes.dismiss();
                }
            });
            new_requestTypes.show();

        } else {
            // This dialog has no OK button. The list sits in requestTypes; an EDS click closes it,
            // while OTP and M_EDS reuse it.
            requestTypes.setItems(new
                            SignatureAdapter(getActivity(), this, response),
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            if (parent.getItemAtPosition(position).equals("OTP")) {
                                signByOTP();

                            } else if (parent.getItemAtPosition(position).equals("EDS")) {
                                signByCertificate();
                                requestTypes.dismiss();

                            } else if (parent.getItemAtPosition(position).equals("M_EDS")) {
                                getPhoneNumbers();
                            }
                        }
                    });
        }
    }

    @Override
    public void onInfoClick(String typeInfo) {
        new_requestTypes.dismiss();
        mRequestTypes.clearContentView();
        mRequestTypes.setTitle(R.string.title_eds_instruction);

        if (typeInfo.equals("OTP")) {
            mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
        } else if (typeInfo.equals("EDS")) {
            mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
        } else if (typeInfo.equals("M_EDS")) {
            mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help_msign)));
        } else {
            mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
        }
        mRequestTypes.setCloseButtonLabel(R.string.title_button_back);
        mRequestTypes.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                openDialog();
            }
        });

    }

    /**
     * Requests an OTP for mRequestBody while requestTypes shows its loader. Success, or a 204
     * reply, opens the code input.
     */
    public void signByOTP() {
        requestTypes.toggleDataLoading(true);
        requestTypes.clearContentView();
        ServiceOTPData.genOTP(getActivity(), mRequestBody, getServicePrefix(), new Response.Listener<GenOTPResponse>() {
            @Override
            public void onResponse(GenOTPResponse response) {
                inputScreen();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 204 reply still means the code was sent.
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    inputScreen();

                } else {
                    requestTypes.toggleDataLoading(false);
                    requestTypes.dismiss();
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            }
        });
    }

    /**
     * Closes the signing dialog, turns off the pay loader and opens the code entry dialog.
     */
    private void inputScreen() {

        requestTypes.toggleDataLoading(false);
        requestTypes.dismiss();
        mPayButton.toggleLoader(false);
        inputSMSCodeScreen();
    }

    /**
     * Shows a password-style input. Continue sends the typed code with mRequestBody, then queries
     * the state for the request number in the reply and moves to the gateway. Any failure on the
     * way closes this dialog.
     */
    private void inputSMSCodeScreen() {

        final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, R.layout.template_dialog_password_input);
        dialog.setTitle(R.string.otp_service_code_dialog_title);
        dialog.setMessage(R.string.service_otp_code);
        dialog.setCloseButtonLabel(R.string.title_continue);
        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {

            @Override
            public void onClick(final CustomDialog customDialog) {
                customDialog.toggleDataLoading(true);
                final EditText editText = (EditText) customDialog.findViewById(R.id.etPassword);
                ServiceOTPData.sendOTP(getActivity(), editText.getText().toString(), mRequestBody, getServicePrefix(), new Response.Listener<OTPResponse>() {
                    @Override
                    public void onResponse(OTPResponse response) {
                        final String requestNumber = response.requestNumber;
                        ServiceRequestData.getState(getActivity(), getServicePrefix(), requestNumber, new Response.Listener<RequestState>() {
                            @Override
                            public void onResponse(RequestState response) {
                                customDialog.toggleDataLoading(false);
                                customDialog.dismiss();
                                changeToPayDetail(response, requestNumber);

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                customDialog.toggleDataLoading(false);
                                customDialog.dismiss();
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        customDialog.toggleDataLoading(false);
                        customDialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * Opens the payment gateway, built from mTransaction, the result of StartTransaction. The
     * switch is added to the back stack, so back returns to this form.
     */
    private void changeToPayDetail(RequestState reqState, String reqNumber) {
        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(mTransaction, getServicePrefix());
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Fetches an XmlTimestamp for mRequestBody with the pay loader on. It then opens
     * DefaultCertificateFragment with that timestamp and mDeclarantId, adding the switch to the
     * back stack.
     */
    public void signByCertificate() {
        mPayButton.toggleLoader(true);
        CertificateData.getXML(getActivity(), mRequestBody, getServicePrefix(), new Response.Listener<XmlTimestamp>() {

            @Override
            public void onResponse(XmlTimestamp response) {
                mPayButton.toggleLoader(false);
                DefaultCertificateFragment fragment = DefaultCertificateFragment.newInstance(response, getServicePrefix(), getActionBarTitle(), mDeclarantId);

                ((ActionBarActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPayButton.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

    }

    /**
     * Loads the user's phones into requestTypes; choosing one leads to chooseCertificate.
     */
    private void getPhoneNumbers() {
        requestTypes.clearContentView();
        requestTypes.toggleDataLoading(true);
        MSignData.getPhoneNumbers(getActivity(), getServicePrefix(),
                new Response.Listener<UserPhones>() {

                    @Override
                    public void onResponse(final UserPhones response) {
                        requestTypes.setTitle(getActivity().getString(R.string.choose_phone_number_title));
                        requestTypes.toggleDataLoading(false);
                        requestTypes.setItems(response.phones,
                                new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                        chooseCertificate(response.phones[position], requestTypes);
                                    }
                                });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestTypes.toggleDataLoading(false);
                        requestTypes.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Lists the aliases of phone's certificates in the same dialog. Alias index i maps to
     * certificates[i], whose serial number is used for signing. For example, picking the second
     * alias signs with certificates[1].
     */
    private void chooseCertificate(final Phone phone, final CustomDialog dialog) {

        dialog.clearContentView();
        dialog.setTitle(getActivity().getString(R.string.choose_certificate_alt));
        String[] alias = new String[phone.certificates.length];
        for (int i = 0; i < phone.certificates.length; i++) {
            alias[i] = phone.certificates[i].alias;
        }

        dialog.setItems(alias, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                signByMSign(phone.phone_number, phone.certificates[position].subject.certificateSerialNumber);
            }
        });

    }

    /**
     * Sends mRequestBody for mobile signing with the chosen phone and certificate serial. The
     * request number in the reply goes to getRequestState.
     */
    private void signByMSign(String phoneNumber, BigDecimal serialNumber) {

        mPayButton.toggleLoader(true);

        // toPlainString avoids exponent notation. For example, a serial held as 1E+3 is sent as
        // 1000, not 1E+3.
        MSignData.sendMSign(getActivity(), mRequestBody, phoneNumber, serialNumber.toPlainString(), getServicePrefix(),
                new Response.Listener<RequestNumber>() {

                    @Override
                    public void onResponse(RequestNumber response) {
                        String requestNumber = response.getRequestNumber();

                        getRequestState(requestNumber);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPayButton.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Queries the request state and then opens the gateway whether or not the query succeeds; on
     * failure the state passed is null.
     */
    private void getRequestState(final String requestNumber) {

        ServiceRequestData.getState(getActivity(), getServicePrefix(), requestNumber, new Response.Listener<RequestState>() {

            @Override
            public void onResponse(RequestState response) {
                mPayButton.toggleLoader(false);
                changeToPayDetail(response, requestNumber);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPayButton.toggleLoader(false);
                changeToPayDetail(null, requestNumber);
            }
        });
    }
}
