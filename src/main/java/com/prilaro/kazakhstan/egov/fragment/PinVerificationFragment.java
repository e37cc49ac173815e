/*
 * Runs the SMS PIN step of an activation flow. It shows a five-minute countdown, takes the PIN
 * either typed by the user or read from an incoming SMS, checks it on a background task and tells
 * the hosting ActivationActivity which step to show next. onCreateView wires the views, starts the
 * countdown and registers the SMS receiver, while onStart and onStop re-register the receiver and
 * resume or stop the countdown from a stored deadline. GeneratePin asks for a new PIN and
 * ValidatePin checks one, and each turns a failure message into an error dialog. The flag
 * isTimeRunning, kept by the timer, decides whether ok or repeat is offered after a failure.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.exceptions.UserNotFoundException;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.Otp;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.utils.CitizenUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.OtpUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;

public class PinVerificationFragment extends BaseFragment implements ActivationActivity.PinVerificationFragmentInterface {
    private static final String Confirmed = "Confirmed";
    /**
     * 5 * 60000 = 300000 ms, five minutes. It is both the progress bar maximum and the full
     * countdown length, so the bar moves in milliseconds.
     */
    private static final int SMS_VALIDATION_TIME_MS = 5 * 60000;
    /**
     * An incoming SMS is taken as the PIN only when its displayed sender address equals one of
     * these entries exactly.
     */
    private static final String[] PIN_SENDER_VALID_NUMBERS = {"+000999999999", "+000999999999"};

    /**
     * Both tasks are created up front so that onFinish and killFragmentAsyncTask can call
     * getStatus before any real run. Each run then replaces the field with a fresh instance,
     * because an AsyncTask can execute only once.
     */
    private ValidatePin validatePin = new ValidatePin();
    private GeneratePin generatePin = new GeneratePin();
    private Drawable x;
    private String requestXmlRegister;
    private String requestXmlUpdate;
    private Otp mOtp;
    /**
     * Replaced by a new timer on every counter call, so cancel calls reach only the most recent
     * countdown.
     */
    private CustomCountDownTimer timer;
    private OTPListener mOTPListener;

    private PersonProfile mPersonProfile;

    /**
     * Written by ValidatePin in the background and read again in its onPostExecute to choose the
     * next activation step.
     */
    private Boolean isConfirmed;
    /**
     * Filled from the extra_pin argument in onCreateView and overwritten by GeneratePin with the
     * code it reads back.
     */
    private String pin = "";
    /**
     * Each counter call acquires a new partial wake lock here, and onFinish or cancelWithRelease
     * releases it.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * True from the first timer tick until the timer finishes or GeneratePin fails. It gates
     * whether typing can enable ok.
     */
    private boolean isTimeRunning;
    private Bitmap mAvatarBitmap;
    private boolean isRegisterOTPListener = false;
    /**
     * An elapsedRealtime deadline, so time spent while stopped still counts when onStart resumes
     * the countdown.
     */
    private long mTimerEndTime;
    /**
     * Set in onStop when a countdown was running, and consumed once by onStart.
     */
    private boolean mResumeTimer;

    /**
     * Shows the close icon at the right end of the input whenever it holds text, and removes the
     * icon when it is empty.
     */
    private TextWatcher pinInputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

            pinInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    pinInput.getText().toString().equals("") ? null : getResources()
                            .getDrawable(R.drawable.close), null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Clears the input when a finger lifts inside the close icon's area. It always returns false,
     * so the EditText still handles the touch normally.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Index 2 is the right-hand drawable. When no icon is shown there is nothing to tap.
            if (((EditText) v).getCompoundDrawables()[2] == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // The hit zone is the icon's width left of the right padding. Example: width 600,
            // padding 20 and icon 48 give a clear when x > 532.
            if (event.getX() > ((EditText) v).getWidth() - ((((EditText) v)).getPaddingRight())
                    - x.getIntrinsicWidth()) {
                ((EditText) v).setText("");
                ((EditText) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return false;
        }
    };

    private TextView progressDescription;
    private ProgressBar mProgress;
    private TextView mTextViewMyPhoneNumber;
    private TextView mTextViewChangeMyPhoneNumber;
    private EditText pinInput;
    private ButtonLoginWithLoader repeat;
    private ButtonLoginWithLoader ok;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_verification, container, false);
        // Bounds are set so the icon's intrinsic width is ready for the touch hit test above.
        x = getResources().getDrawable(R.drawable.close);
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());

        mProgress = (ProgressBar) view.findViewById(R.id.activation_progress);
        mProgress.setSecondaryProgress(100);
        progressDescription = (TextView) view.findViewById(R.id.progress);

        pinInput = (EditText) view.findViewById(R.id.sms);
        pinInput.addTextChangedListener(pinInputWatcher);
        pinInput.setOnTouchListener(mOnTouchListener);
        mTextViewMyPhoneNumber = (TextView) view.findViewById(R.id.textViewMyPhoneNumber);
        repeat = (ButtonLoginWithLoader) view.findViewById(R.id.repeat);
        ok = (ButtonLoginWithLoader) view.findViewById(R.id.ok_sms);
        mTextViewChangeMyPhoneNumber = (TextView) view.findViewById(R.id.textViewChangeMyPhoneNumber);
        mTextViewChangeMyPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The maximum is in milliseconds, while the label shows seconds: 300 at the start.
        mProgress.setMax(SMS_VALIDATION_TIME_MS);
        updateTextViewDescription(SMS_VALIDATION_TIME_MS / 1000);
        // This phoneNumber argument is also the number sent with every PIN request and check
        // below.
        mTextViewMyPhoneNumber.setText(getArguments().getString("phoneNumber"));

        // Repeat restarts the full countdown before asking for a new PIN, so the five-minute
        // window starts with the request. Ok stays usable only if text is already entered.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the old wake lock before counter acquires a new one.
                timer.cancelWithRelease();
                updateTimeInformation(SMS_VALIDATION_TIME_MS);
                counter(SMS_VALIDATION_TIME_MS);
                repeat.setEnabled(false);
                repeat.toggleLoader(true);
                ok.setEnabled(!pinInput.getText().toString().equals(""));
                generatePin = new GeneratePin();
                generatePin.execute();
            }
        });
        ok.setEnabled(false);

        // A PIN passed in as extra_pin is prefilled and enables ok right away.
        if (getArguments() != null) {
            pin = getArguments().getString("extra_pin");
            if (pin != null) {
                pinInput.setText(pin.trim());
                ok.setEnabled(true);
                ok.setVisibility(View.VISIBLE);
            }
        }
        // Validation hides repeat. ValidatePin's onPostExecute decides afterwards what to show if
        // the check fails.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat.setEnabled(false);
                repeat.setVisibility(View.GONE);
                ok.toggleLoader(true);
                validatePin = new ValidatePin();
                validatePin.execute(pinInput.getText().toString());
            }
        });

        // A second watcher: ok is enabled only for non-empty text while the countdown runs, so
        // typing after expiry cannot submit.
        pinInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                ok.setEnabled(s != null && s.length() > 0 && isTimeRunning);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Repeat stays hidden until the countdown ends or a PIN request fails.
        repeat.setEnabled(false);
        repeat.setVisibility(View.GONE);

        // A new view starts its own countdown, so onStart must not start a second one.
        mResumeTimer = false;
        counter(SMS_VALIDATION_TIME_MS);
        mOTPListener = new OTPListener();
        // Registration is guarded by a flag, so the call from onStart that follows does not
        // register the receiver twice.
        registerOTPReceiver();

        // Consumes back key events that reach this view. Leaving the step goes through the
        // change-number link, which calls onBackPressed itself.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return view;
    }



    /**
     * Formats the seconds through a string resource, then enlarges the leading digits 1.5x and
     * shrinks everything after the digits and one more character to 0.6x. Example: 300 gives
     * "300", with spans on [0,3) and [4,end).
     */
    private void updateTextViewDescription(int seconds) {
        String secondsAsString = Integer.toString(seconds);
        SpannableString ss1 =  new SpannableString(getString(R.string.remaining_bigger_than_1, seconds));
        ss1.setSpan(new RelativeSizeSpan(1.5f), 0, secondsAsString.length(), 0); // set size
        ss1.setSpan(new RelativeSizeSpan(0.6f), secondsAsString.length() + 1, ss1.length(), 0); // set size
        progressDescription.setText(ss1);
    }

    /**
     * Does nothing without an attached activity. Otherwise it stores the deadline and starts a new
     * one-second-tick timer for remainingTime.
     */
    private void counter(long remainingTime) {
       if (getActivity() != null) {
           PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
           mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CountDown");
           mWakeLock.acquire();
           // Example: stopped with 120000 ms left and restarted 30000 ms later, onStart resumes
           // with 90000 ms.
           mTimerEndTime = SystemClock.elapsedRealtime() + remainingTime;
           timer = new CustomCountDownTimer(remainingTime, 1000);
           timer.start();
       }
    }

    /**
     * Becoming visible again restarts the full five minutes rather than using the stored deadline.
     * Hiding stops the timer and frees the wake lock.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            counter(SMS_VALIDATION_TIME_MS);
        } else {
            if (timer != null) {
                timer.cancelWithRelease();
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        registerOTPReceiver();
        if (mResumeTimer) {
            mResumeTimer = false;
            // The value is clamped to 0. Once the deadline has passed, a zero-length timer simply
            // finishes, and onFinish then offers repeat.
            counter(Math.max(mTimerEndTime - SystemClock.elapsedRealtime(), 0));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterOTPReceiver();
        // Remembers whether a countdown was active before killFragmentAsyncTask cancels it just
        // below.
        mResumeTimer = timer != null && isTimeRunning;
        killFragmentAsyncTask();
    }

    /**
     * Cancels whichever PIN task is running, interrupting it, and stops the countdown with its
     * wake lock.
     */
    @Override
    public void killFragmentAsyncTask() {
        if (generatePin != null && generatePin.getStatus() == AsyncTask.Status.RUNNING) {
            generatePin.cancel(true);
        }
        if (validatePin != null && validatePin.getStatus() == AsyncTask.Status.RUNNING) {
            validatePin.cancel(true);
        }
        if (timer != null) {
            timer.cancelWithRelease();
        }
    }

    /**
     * Requests a new PIN. The result string is "" on success, "0" with no network, or otherwise
     * the exception message, which onPostExecute reads as a code.
     */
    private class GeneratePin extends AsyncTask<String, Void, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // On cancel only the loader is hidden; the button state is left as it was.
            repeat.toggleLoader(false);
        }

        @Override
        protected String doInBackground(String... item) {

            String httpErrorCode = "";

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                httpErrorCode = "0";
            } else {

                try {
                    String phoneNumber = getArguments().getString("phoneNumber");
                    String iin = SharedPreferencesUtils.getIin(getActivity());
                    String ticket = SharedPreferencesUtils.getToken(getActivity());
                    // The PIN is generated and then read back into the pin field, using the same
                    // iin, number and token.
                    OtpUtils.GeneratePin(getActivity(), iin, phoneNumber, ticket);
                    pin = OtpUtils.GetPinCode(getActivity(), iin, phoneNumber, ticket);
                } catch (Exception e) {
                    // The exception message becomes the result, and the failure is also reported
                    // to the activity's statistics.
                    httpErrorCode = e.getMessage();
                    ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(),
                            SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
                }
            }
            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode) {
            // Before looking at the result, repeat is hidden and ok shown; on success nothing else
            // changes.
            repeat.toggleLoader(false);
            repeat.setEnabled(false);
            repeat.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);

            // A null or non-empty result is a failure. A non-numeric message means server fault.
            // Numeric values pick a dialog: 0 for no network, FORBIDDEN for missing fields, 404 or
            // 400 for operator not found, 417 for failed SMS, and the timeout constants for a
            // timeout.
            if (httpErrorCode == null || !httpErrorCode.equals("")) {
                if (httpErrorCode == null || !httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    if (Integer.parseInt(httpErrorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == Constants.FORBIDDEN) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.missing_fields), getActivity());
                    } else if ((Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_NOT_FOUND) || (Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_BAD_REQUEST)) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.operator_not_found), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == 417) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.failed_sms), getActivity());
                    } else if ((Integer.parseInt(httpErrorCode) == Constants.CONNECTION_TIMED_OUT_CODE) || (Integer.parseInt(httpErrorCode) == Constants.SOCKET_TIMED_OUT_CODE)) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                }
                // After any failure the countdown stops and shows zero. isTimeRunning is cleared
                // so typing cannot enable ok, and repeat replaces ok.
                timer.cancelWithRelease();
                updateTimeInformation(0);
                isTimeRunning = false;
                repeat.setEnabled(true);
                repeat.setVisibility(View.VISIBLE);
                ok.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Feeds each one-second tick into the progress bar and label. On finish it swaps ok for
     * repeat.
     */
    private class CustomCountDownTimer extends CountDownTimer {

        public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isTimeRunning = true;
            updateTimeInformation(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            isTimeRunning = false;
            updateTimeInformation(0);
            ok.setEnabled(false);
            // Repeat is shown only when no PIN task is running; otherwise that task's
            // onPostExecute decides.
            if (generatePin.getStatus() != AsyncTask.Status.RUNNING && validatePin.getStatus() != AsyncTask.Status.RUNNING) {
                repeat.setEnabled(true);
                repeat.setVisibility(View.VISIBLE);
                ok.setVisibility(View.GONE);
            }
            if (mWakeLock != null) {
                // Release is wrapped because releasing a lock that is no longer held throws, for
                // example after cancelWithRelease.
                try { mWakeLock.release(); } catch (Exception e) { e.printStackTrace(); }
            }
        }

        /**
         * Stops ticking and frees the current wake lock. onFinish does not run after cancel, so
         * this is the only release on that path.
         */
        public void cancelWithRelease() {
            cancel();
            if (mWakeLock != null) {
                try { mWakeLock.release(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * The progress is set in milliseconds (300000 fits in an int) and the label in whole seconds,
     * so 59999 shows 59. Any exception is logged and ignored.
     */
    private void updateTimeInformation(long millisUntilFinished) {
        try {
            mProgress.setProgress((int) millisUntilFinished);
            updateTextViewDescription((int) (millisUntilFinished / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a PIN and then loads the citizen record. The result is "" on success, "notenable" for
     * a disabled user, "0" with no network, or otherwise an exception message.
     */
    private class ValidatePin extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks the input and the change-number link while the check runs; onPostExecute or
            // onCancelled unlocks them.
            setEnable(false);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setEnable(true);
            ok.toggleLoader(false);
        }

        private void setEnable(boolean enable) {
            pinInput.setEnabled(enable);
            mTextViewChangeMyPhoneNumber.setEnabled(enable);
        }

        @Override
        protected String doInBackground(String... item) {

            String httpErrorCode = "";
            // The PIN comes from the execute argument and shadows the pin field.
            String pin = item[0];

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                httpErrorCode = "0";
            } else {
                String token = SharedPreferencesUtils.getToken(getActivity());
                String phoneNumber = getArguments().getString("phoneNumber");
                String iin = SharedPreferencesUtils.getIin(getActivity());
                isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());

                // Reset on each run. A non-null value after a failure means the PIN was accepted
                // but a later step threw.
                mOtp = null;
                try {
                    mOtp = OtpUtils.ValidatePin(getActivity(), iin, pin, phoneNumber, token);

                    try {

                        // Read only after the PIN check passes. An enabled user has the SMS and
                        // push channel flags and the number stored; a disabled one yields
                        // "notenable".
                        CitizenInfo citizenInfo = CitizenUtils.getInfoByIin(getActivity(), iin, token);

                        if (!citizenInfo.isEnabled) {
                            // USER LOCKED
                            httpErrorCode = "notenable";
                        } else {
                            SharedPreferencesUtils.setSmsEnabled(getActivity(), citizenInfo.deviceInfo.smsChannel);
                            SharedPreferencesUtils.setPushEnabled(getActivity(), citizenInfo.deviceInfo.pushChannel);
                            SharedPreferencesUtils.setMsisdn(getActivity(), phoneNumber);
                        }

                    } catch (UserNotFoundException e) {
                        // An unknown user still counts as success, and only the number is stored.
                        SharedPreferencesUtils.setMsisdn(getActivity(), phoneNumber);
                    }
                } catch (Exception e) {
                    // As in GeneratePin, the message becomes the result and the failure is
                    // reported to the activity's statistics.
                    httpErrorCode = e.getMessage();
                    ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(),
                            SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
                }
            }
            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode) {
            setEnable(true);

            // Three outcomes: a locked user gets a dialog, success moves on, and anything else
            // gets an error dialog or moves on through the mOtp path.
            if (httpErrorCode != null && httpErrorCode.equals("notenable")) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.locked_user_error_title),
                        getActivity().getString(R.string.locked_user_error), getActivity());
                ok.toggleLoader(false);

            } else if (httpErrorCode != null && httpErrorCode.equals("")) {
                String phoneNumber = SharedPreferencesUtils.getPhoneNumber(getActivity());
                String msisdn = getArguments().getString("phoneNumber");

                // When the user is confirmed and the stored number matches the entered one, the
                // next step is SmsPushFragment. Every other case goes to CertificateFragment_2.
                if (isConfirmed && phoneNumber.equals(msisdn)) {
                    // PHONENUMBER IS USER PHONE NUMBER
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SmsPushFragment);
                } else if (isConfirmed && !phoneNumber.equals(msisdn)) {
                    // PHONENUMBER IS NOT USER PHONE NUBER
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.CertificateFragment_2);
                } else if (!isConfirmed) {
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.CertificateFragment_2);
                }

            } else {

                ok.toggleLoader(false);

                // Numeric results map to dialogs: 0 for no network, UNAUTHORIZED or 400 for an
                // invalid PIN, FORBIDDEN for a missing field, 404 for not found, and anything else
                // for server fault.
                if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
                    if (Integer.parseInt(httpErrorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == Constants.UNAUTHORIZED) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_pin), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == Constants.FORBIDDEN) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.missing_field), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_BAD_REQUEST) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_pin), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_NOT_FOUND) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.not_found), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                } else if (mOtp == null) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    // The PIN was accepted but a later step failed. Both channel flags are
                    // switched off and the flow still moves on, sending an unconfirmed user to the
                    // phone-number-prompted certificate step with the number.
                    SharedPreferencesUtils.setSmsEnabled(getActivity(), false);
                    SharedPreferencesUtils.setPushEnabled(getActivity(), false);
                    String phoneNumber = SharedPreferencesUtils.getPhoneNumber(getActivity());
                    String msisdn = getArguments().getString("phoneNumber");

                    if (isConfirmed && phoneNumber.equals(msisdn)) {
                        // PHONENUMBER IS USER PHONE NUMBER
                        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SmsPushFragment);
                    } else if (isConfirmed && !phoneNumber.equals(msisdn)) {
                        // PHONENUMBER IS NOT USER PHONE NUBER
                        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.CertificateFragment_2);
                    } else if (!isConfirmed) {
                        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.CertificateFragmentPhoneNumberPrompted, msisdn);
                    }
                }
                // While the countdown runs, ok stays and repeat stays hidden; after expiry only
                // repeat is offered.
                if (isTimeRunning) {
                    ok.setVisibility(View.VISIBLE);
                    repeat.setVisibility(View.GONE);
                    repeat.setEnabled(!pinInput.getText().toString().trim().equals(""));
                } else {
                    repeat.setVisibility(View.VISIBLE);
                    ok.setVisibility(View.GONE);
                    repeat.setEnabled(true);
                }
            }
        }
    }

    /**
     * Watches incoming SMS. A message from a listed sender is put into the input and validated at
     * once, without waiting for the user to tap ok.
     */
    public class OTPListener extends BroadcastReceiver {

        final SmsManager sms = SmsManager.getDefault();
        /**
         * Never reset between broadcasts, so after one match, later messages from other senders
         * are not logged.
         */
        private boolean sValidNumber = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Retrieves a map of extended data from the intent.
            final Bundle bundle = intent.getExtras();
            try {

                if (bundle != null) {

                    // The "pdus" extra holds raw PDUs, and each one is parsed into its own
                    // SmsMessage.
                    final Object[] pdusObj = (Object[]) bundle.get("pdus");
                    for (int i = 0; i < pdusObj.length; i++) {
                        SmsMessage sCurrentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        String sOriginPhoneNumber = sCurrentMessage.getDisplayOriginatingAddress();
                        String sMessage = sCurrentMessage.getDisplayMessageBody();

                        for (int j = 0; j < PIN_SENDER_VALID_NUMBERS.length; j++)
                        {
                            // need to use some kind of regex instead of this
                            if (sOriginPhoneNumber.equals(PIN_SENDER_VALID_NUMBERS[j]))
                            {
                                // The whole message body is used as the PIN.
                                pinInput.setText(sMessage);
                                repeat.setEnabled(false);
                                repeat.setVisibility(View.GONE);
                                ok.toggleLoader(true);
                                ok.setVisibility(View.VISIBLE);
                                validatePin = new ValidatePin();
                                validatePin.execute(pinInput.getText().toString());
                                sValidNumber = true;
                                // For an ordered broadcast this stops delivery to lower-priority
                                // receivers.
                                abortBroadcast();
                            }
                        }

                        if (!sValidNumber) {
                            Log.i("OTP Listener", "Pin was sent from the wrong number" + sValidNumber);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure while parsing, such as a missing pdus extra, is only logged.
                Log.e("OTPListener", e.toString());
            }
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.pinVerificationFragmentActionBarTitle);
    }

    /**
     * The flag stops double registration from onCreateView and onStart. It needs an attached
     * activity, since it registers through getActivity.
     */
    public void registerOTPReceiver() {
        if (!isRegisterOTPListener) {
            getActivity().registerReceiver(mOTPListener, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            isRegisterOTPListener = true;
            Log.i("Pin Verification", "Registered OTP Listener");
        }
    }

    /**
     * Mirrors registration, so unregistering more than once does nothing instead of throwing.
     */
    public void unregisterOTPReceiver() {
        if (isRegisterOTPListener) {
            getActivity().unregisterReceiver(mOTPListener);
            isRegisterOTPListener = false;
            Log.i("Pin Verification", "Unregistered OTP Listener");
        }
    }
}
