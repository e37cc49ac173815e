/*
 * Lets the user enter and submit a new mobile number in the activation flow, then either skips
 * ahead or has an OTP pin generated for that number. Input in "(ddd) ddd-dd-dd" form is
 * reformatted live by a TextWatcher, cleared through a right-hand close icon, and prefilled from
 * SharedPreferencesUtils when a stored user exists. The sign button validates the text and
 * compares the digits with the stored number and confirmed flag. A matching confirmed number goes
 * straight to the SMS push step; otherwise the GeneratePin task calls OtpUtils off the UI thread.
 * Its result string is mapped either to the pin verification step or to an error dialog.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.OtpUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

public class SetNewPhoneNumberFragment extends BaseFragment implements ActivationActivity.SetNewPhoneNumberFragmentInterface {

    /**
     * Accepts exactly the 15-character pretty form, for example "(123) 456-78-90"; bare digits or
     * other separators fail, so the watcher must have applied the formatting before submit.
     */
    public final static RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$"); // phone validation

    private EditText phoneNumberInput;
    /**
     * Replaced by a new instance on every submit because an AsyncTask can execute only once;
     * killFragmentAsyncTask cancels whichever instance is current.
     */
    private GeneratePin generatePin = new GeneratePin();
    /**
     * Only its intrinsic width is used, to size the tap zone of the right-hand clear icon in
     * mOnTouchListener; it is set in onCreateView, which must run before any touch.
     */
    private Drawable x;
    private EditText mCodeword;
    private ButtonLoginWithLoader sign;
    private TextView mStatus;
    /**
     * Holds the "after" count from the last beforeTextChanged call, which is the number of
     * characters being inserted by the edit.
     */
    private int mVerifChanges;
    private TextView mTextViewUserName;


    TextWatcher mTextWatcher = new TextWatcher() {
        // Text length before the current edit, passed to GlobalUtils.inputMobilePhonePretty so it
        // can tell typing from deleting.
        int len = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Keeps the phone icon on the left and shows the close icon on the right only while
            // the field has text.
            phoneNumberInput
                    .setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(
                                    R.drawable.icn_number_act), null,
                            !phoneNumberInput.getText().toString()
                                    .equals("") ?
                                    getResources().getDrawable(
                                            R.drawable.close)
                                    : null, null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,

                                      int after) {
            String text = phoneNumberInput.getText().toString();
            len = text.length();
            mVerifChanges = after;
        }

        @Override
        public void afterTextChanged(Editable s) {

            String text = phoneNumberInput.getText().toString();
            // The listener is detached while the text is rewritten so that setText does not
            // trigger this watcher again and loop; it is reattached at the end.
            phoneNumberInput.removeTextChangedListener(mTextWatcher);

            // More than two characters inserted at once, as from a paste or from the setText
            // prefill in onCreateView, reformats the whole text; single keystrokes take the
            // incremental path.
            if (mVerifChanges == 10 || mVerifChanges > 2)
                //agregar formato
                phoneNumberInput.setText(GlobalUtils.mobilePhonePlainText2REGEX(text));
            else {
                //no agregar formato
                GlobalUtils.inputMobilePhonePretty(text, s, len);
            }
            phoneNumberInput.addTextChangedListener(mTextWatcher);
        }
    };


    TextWatcher mCodeWordTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Same as the phone watcher but with no left icon. It is attached in onResume and
            // detached in onStop so that it is never registered twice.
            mCodeword
                    .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            !mCodeword.getText().toString().equals("") ?
                                    getResources().getDrawable(
                                            R.drawable.close)
                                    : null, null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };



    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 is the right compound drawable, so the check only runs while the close icon
            // is shown.
            if (((EditText) v).getCompoundDrawables()[2] != null)
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (event.getX() > ((EditText) v).getWidth() - ((EditText) v).getPaddingRight() - x.getIntrinsicWidth()) {
                        ((EditText) v).setText("");
                        // The codeword field has no left icon, while the phone field gets its
                        // phone icon back after being cleared.
                        if (v == mCodeword)
                            ((EditText) v).setCompoundDrawablesWithIntrinsicBounds(
                                    null, null, null, null);
                        else
                            ((EditText) v)
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(
                                                    R.drawable.icn_number_act),
                                            null, null, null);
                    }
            // Returning false lets the EditText still handle the touch normally, such as cursor
            // placement, focus and click.
            return false;
        }
    };





    /**
     * Arguments are an empty Bundle; the fragment takes no parameters and reads everything from
     * preferences.
     */
    public static SetNewPhoneNumberFragment newInstance() {
        SetNewPhoneNumberFragment frag = new SetNewPhoneNumberFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_certificate_phone_number, container, false);

        // Clear icon used to detect touches on the right drawable
        x = getResources().getDrawable(R.drawable.close);
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());

        mVerifChanges = 0;

        sign = (ButtonLoginWithLoader) view.findViewById(R.id.sign);
        phoneNumberInput = (EditText) view.findViewById(R.id.mobile);
        // Cleared before the watcher is attached, so this reset itself is not reformatted.
        phoneNumberInput.setText("");
        phoneNumberInput.addTextChangedListener(mTextWatcher);
        phoneNumberInput.setOnTouchListener(mOnTouchListener);
        mCodeword = (EditText) view.findViewById(R.id.codeword);
        mCodeword.setOnTouchListener(mOnTouchListener);
        mStatus = (TextView) view.findViewById(R.id.status);
        mTextViewUserName = (TextView) view.findViewById(R.id.textViewUserName);

        if(SharedPreferencesUtils.getIsExists(getActivity())){

            if (!SharedPreferencesUtils.getFirstName(getActivity()).equals("")){
                mTextViewUserName.setVisibility(View.VISIBLE);
                mTextViewUserName.setText(SharedPreferencesUtils.getFirstName(getActivity()) + " "+ SharedPreferencesUtils.getLastName(getActivity()));
            }else{
                mTextViewUserName.setVisibility(View.GONE);
            }

            String PhoneNumber = SharedPreferencesUtils.getMsisdn(getActivity());
            String PhoneNumberFormat = "";


            if (PhoneNumber.length() > 0) {

                // Expects a stored number of at least 11 characters and skips the first one:
                // digits d0 to d10 become "(d1d2d3) d4d5d6-d7d8-d9d10". Shorter stored values make
                // substring throw.
                PhoneNumberFormat = "(" + PhoneNumber.substring(1, 4)+ ") " + PhoneNumber.substring(4, 7) + "-" + PhoneNumber.substring(7, 9) + "-" + PhoneNumber.substring(9, 11);

            }

            // The watcher is already attached, so this setText reports a large insert and goes
            // through the full reformat branch.
            phoneNumberInput.setText(PhoneNumberFormat);
        } else
            mTextViewUserName.setVisibility(View.GONE);


        boolean status = SharedPreferencesUtils.isConfirmed(getActivity());
        if (status) mStatus.setText(getString(R.string.title_phone_confirmed));
        else
            mStatus.setText(getString(R.string.title_phone_not_confirmed));

        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loader is turned off again on each validation failure, in each error branch
                // of onPostExecute and in onCancelled.
                sign.toggleLoader(true);

                // Hide Keyboard
                InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);


                String phoneNumber = phoneNumberInput.getText().toString();

                String codeword = mCodeword.getText().toString();

                if (phoneNumber.equals("")) {

                    sign.toggleLoader(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.empty_phone_number), getActivity());
                } else if (!phoneNumberValidation.matches(phoneNumber)) {

                    sign.toggleLoader(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_phone_number_lenght), getActivity());
                } else {

                    String storedPhoneNumberInPreferences = SharedPreferencesUtils.getMsisdn(getActivity());
                    boolean isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());

                    String indicative = getActivity().getString(R.string.indicative);
                    indicative = indicative.replace("+", "");
                    // Builds the key used for comparison and navigation: the indicative resource
                    // without "+" followed by only the digits typed, so "(123) 456-78-90" becomes
                    // the indicative digits plus "1234567890".
                    phoneNumber = indicative + phoneNumber.replaceAll("[^0-9]", ""); //filter

                    // The codeword is saved before the branch, so both the SMS push path and the
                    // pin path find it in preferences.
                    SharedPreferencesUtils.setCodeword(getActivity(), codeword);

                    // The number must match the stored one and already be confirmed; a matching
                    // but unconfirmed number still requests a new pin.
                    if (storedPhoneNumberInPreferences.equals(phoneNumber) && isConfirmed){

                        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SmsPushFragment, phoneNumber);
                    } else {
                        generatePin = new GeneratePin();
                        // Sends the formatted text, not the built key; doInBackground strips the
                        // formatting itself.
                        generatePin.execute(phoneNumberInput.getText().toString());
                    }
                }
            }
        });

        // Remove my focus from EditText, put in the layout container
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Put cursor in the end of EditText
        phoneNumberInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                phoneNumberInput.setSelection(phoneNumberInput.getText().length());
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        mCodeword.removeTextChangedListener(mCodeWordTextWatcher);
        // Stopping the fragment cancels a request that is still running, and onCancelled then
        // restores the button and the input.
        killFragmentAsyncTask();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs before onResume attaches the codeword watcher, so any restored codeword is wiped
        // without firing it.
        mCodeword.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        mCodeword.addTextChangedListener(mCodeWordTextWatcher);
       }

    @Override
    public void killFragmentAsyncTask() {
        // Only a RUNNING task is cancelled; a pending or finished one is left alone, and
        // cancel(true) may interrupt the worker thread.
        if (generatePin != null && generatePin.getStatus() == AsyncTask.Status.RUNNING) {
            generatePin.cancel(true);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.certificateSmsPushFragmentBarTitle);
    }

    /**
     * Generates a pin code and moves on to the next activation step
     */
    private class GeneratePin extends AsyncTask<String, Void, String> {

        String pin = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks the phone field while the request runs, so that onPostExecute rebuilds the
            // next step's number from the same text that was sent.
            phoneNumberInput.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... item) {
            // Result protocol: an empty string means success, "0" means no network, and anything
            // else is the caught exception's message, possibly null.
            String httpErrorCode = "";
            String phoneNumberData = item[0];
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                httpErrorCode = "0";
            } else {

                try {
                    // Normalize the value passed: removing whitespaces, parentheses and traces
                    String phoneNumber = phoneNumberData.trim().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");

                    String ticket = SharedPreferencesUtils.getToken(getActivity());

                    String iin = SharedPreferencesUtils.getIin(getActivity());

                    // Generation is requested first, then the pin is fetched with the same IIN,
                    // number and token; an exception from either call ends the try block.
                    OtpUtils.GeneratePin(getActivity(), iin, "7" + phoneNumber, ticket);

                    pin = OtpUtils.GetPinCode(getActivity(), iin, "7" + phoneNumber, ticket);

                } catch (Exception e) {
                    // The exception message becomes the result, and onPostExecute treats it as an
                    // HTTP status only if it reads as a number; a failed attempt is also recorded
                    // through saveStatisticsInformation.
                    httpErrorCode = e.getMessage();
                    ((ActivationActivity)getActivity()).saveStatisticsInformation(getActivity(),SharedPreferencesUtils.getIin(getActivity()),false,e.getMessage());
                }
            }
            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode) {
            // On success the number is rebuilt as in the click handler, indicative digits plus
            // typed digits, and passed to the pin verification step.
            if (httpErrorCode != null && httpErrorCode.equals("")) {
                    String phoneNumber = phoneNumberInput.getText().toString();
                    String indicative = getActivity().getString(R.string.indicative);
                    indicative = indicative.replace("+", "");
                    phoneNumber = indicative + phoneNumber.replaceAll("[^0-9]", ""); //filter
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.PinVerificationFragment, phoneNumber);
             } else if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?"))
                {
                        sign.toggleLoader(false);
                        // Mapping of numeric results: 0 shows the network message,
                        // Constants.FORBIDDEN shows missing fields, 404 or 400 shows operator not
                        // found, 417 shows failed SMS, and any other number shows server fault.
                        if (Integer.parseInt(httpErrorCode) == 0) {
                            GlobalUtils.showErrorDialog((getActivity().getString(R.string.network_not_available)), getActivity());
                        } else if (Integer.parseInt(httpErrorCode) == Constants.FORBIDDEN) {
                            GlobalUtils.showErrorDialog((getActivity().getString(R.string.missing_fields)), getActivity());
                        } else if (Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_NOT_FOUND || Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_BAD_REQUEST) {
                            GlobalUtils.showErrorDialog((getActivity().getString(R.string.operator_not_found)), getActivity());
                        } else if (Integer.parseInt(httpErrorCode) == 417) {
                            GlobalUtils.showErrorDialog((getActivity().getString(R.string.failed_sms)), getActivity());
                        } else {
                            GlobalUtils.showErrorDialog((getActivity().getString(R.string.server_fault)), getActivity());
                        }
            } else {
                // Non-numeric messages, for example an exception text, and null results fall back
                // to the generic server fault dialog.
                sign.toggleLoader(false);
                GlobalUtils.showErrorDialog((getActivity().getString(R.string.server_fault)), getActivity());
            }
            // The field is re-enabled on every outcome, including success after navigation has
            // been requested.
            phoneNumberInput.setEnabled(true);
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            // Runs instead of onPostExecute after cancel, so this is the only place the UI is
            // unlocked for a cancelled request.
            sign.toggleLoader(false);
            phoneNumberInput.setEnabled(true);

        }
    }
}
