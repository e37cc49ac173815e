/*
 * Shows SMS and push subscription switches, saves each toggle to shared preferences at once and
 * updates the on/off label next to it. Pressing continue disables the switches, shows a loader and
 * runs RegisterUpdateCitizen, which looks up the citizen by IIN and then sends either an update
 * request or, when the lookup throws UserNotFoundException, a registration request built from
 * stored preferences. The task returns a string code: empty for success, "notenable", "0" for no
 * network, "10" for a failed register or update, or an exception message. onPostExecute turns that
 * code into a step change in ActivationActivity or an error dialog. The isConfirmed flag is shared
 * by view setup, the task and its callbacks, and decides whether the SMS switch may be re-enabled.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.exceptions.UserNotFoundException;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.utils.AccountUtils;
import com.prilaro.kazakhstan.egov.utils.CitizenUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fragment display sms and push subscription status. User can change subscriptions by switchers (on/off)
 */
public class SmsPushFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, ActivationActivity.SmsPushFragmentInterface {

    private Switch mPush;
    private Switch mSms;
    private TextView mTextViewStatusSms;
    private TextView mTextViewStatusPush;
    private Bitmap mAvatarBitmap;
    private ButtonLoginWithLoader mContinue;

    /**
     * Boxed flag read in onCreateView and read again in doInBackground; the UI callbacks use its
     * latest value to decide whether the SMS switch is enabled again.
     */
    private Boolean isConfirmed;
    private PersonProfile mPersonProfile;

    private RelativeLayout mSmsLayout;
    private TextView mLabelSms;
    private TextView mSmsNotifications;
    private View mView;
    private View mView4;

    public SmsPushFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_status_sms_push, container, false);

        mTextViewStatusSms = (TextView) view.findViewById(R.id.text_view_status_sms);
        mTextViewStatusPush = (TextView) view.findViewById(R.id.text_view_status_push);

        mSms = (Switch) view.findViewById(R.id.switchSms);
        mPush = (Switch) view.findViewById(R.id.switchPush);

        mSmsLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutSmsMessages);
        mLabelSms = (TextView) view.findViewById(R.id.label_sms);
        mSmsNotifications = (TextView) view.findViewById(R.id.smsNotificationsInfo);
        mView = (View) view.findViewById(R.id.view3);
        mView4 = (View) view.findViewById(R.id.view4);

        mContinue = (ButtonLoginWithLoader) view.findViewById(R.id.sign);

        // Saved channel states are read here but applied only after the listeners are attached
        // below.
        Boolean statusSms = SharedPreferencesUtils.isSmsEnabled(getActivity());
        Boolean statusPush = SharedPreferencesUtils.isPushEnabled(getActivity());
        isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());

        //Unconfirmed users cannot change the sms status
        if (!isConfirmed) {
            mSms.setEnabled(false);
            mSmsLayout.setEnabled(false);
            mLabelSms.setEnabled(false);
            mView.setEnabled(false);
            mSmsNotifications.setEnabled(false);
            mView4.setEnabled(false);
        }

        // Listeners go on before setChecked so restoring a state runs onCheckedChanged, which
        // writes the preference and sets the label; setChecked only notifies on a real change, so
        // a restored false on a default-unchecked switch leaves the label as the layout has it.
        mSms.setOnCheckedChangeListener(this);
        mPush.setOnCheckedChangeListener(this);

        mSms.setChecked(statusSms);

        mPush.setChecked(statusPush);
        // Forces push on after restoring; because the listener is attached, this also stores push
        // as enabled, so a saved false is overwritten.
        mPush.setChecked(true);

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches are locked while the request runs; onCancelled or the non-success
                // branches of onPostExecute unlock them.
                mContinue.toggleLoader(true);
                mSms.setEnabled(false);
                mPush.setEnabled(false);
                // A fresh task is made on each click because an AsyncTask instance can execute
                // only once.
                registerupdatecitizen = new RegisterUpdateCitizen();
                registerupdatecitizen.execute();
            }
        });

        return view;
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }

    @Override
    public void killFragmentAsyncTask() {
        // Only a running task is cancelled; cancel(true) may interrupt the worker thread, and
        // AsyncTask then calls onCancelled instead of onPostExecute.
        if (registerupdatecitizen != null &&  registerupdatecitizen.getStatus() == AsyncTask.Status.RUNNING) {
            registerupdatecitizen.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling on stop keeps onPostExecute from navigating or showing dialogs for a fragment
        // that is no longer visible.
        killFragmentAsyncTask();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.certificatePhoneNumberFragmentActionBarTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each switch writes its own preference; any other view id is ignored.
        switch (buttonView.getId()) {

            case R.id.switchSms: {
                SharedPreferencesUtils.setSmsEnabled(getActivity(), isChecked);

                mTextViewStatusSms.setText(isChecked ? getString(R.string.title_on) : getString(R.string.title_off));
            }
            break;

            case R.id.switchPush: {
                SharedPreferencesUtils.setPushEnabled(getActivity(), isChecked);
                mTextViewStatusPush.setText(isChecked ? getString(R.string.title_on) : getString(R.string.title_off));
            }
            break;
        }
    }

    /**
     * Built only on the not-found path and holds the registration XML that includes the codeword.
     */
    private String requestXmlRegister;
    /**
     * Holds an updateRequest or a registerRequest, chosen by the stored exists flag.
     */
    private String requestXmlUpdate;
    private RegisterUpdateCitizen registerupdatecitizen = new RegisterUpdateCitizen();

    /**
     * Runs with no arguments; the String result is a status code that onPostExecute interprets,
     * with an empty string meaning success.
     */
    private class RegisterUpdateCitizen extends AsyncTask<String, Void, String> {

        /**
         * Call server to register or update citizen
         */
        @Override
        protected String doInBackground(String... item) {

            // Stays empty when every call succeeds, which onPostExecute treats as success.
            String httpErrorCode = "";

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                // "0" makes onPostExecute show the network-not-available dialog.
                httpErrorCode = "0";

            } else {
                String token = SharedPreferencesUtils.getToken(getActivity());
                String phoneNumber = SharedPreferencesUtils.getMsisdn(getActivity());
                String iin = SharedPreferencesUtils.getIin(getActivity());
                // Refreshed here so the UI callbacks use the current confirmed state when
                // re-enabling the SMS switch.
                isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());
                String xmlCertificated = SharedPreferencesUtils.getXmlCertificate(getActivity());
                boolean isCertificated = SharedPreferencesUtils.getIsCertificated(getActivity());

                try {
                    // A UserNotFoundException sends control to the registration branch below; any
                    // other exception becomes the result code through its message.
                    CitizenInfo citizenInfo = CitizenUtils.getInfoByIin(getActivity(), iin, token);

                    if (!citizenInfo.isEnabled) {
                        httpErrorCode = "notenable";
                    } else {
                        // A missing install date, zero or negative, is replaced with the current
                        // time; DateFormat.format accepts the boxed long as milliseconds, so 0
                        // becomes today's date in yyyy-MM-dd form.
                        long rawInstalationDate = citizenInfo.deviceInfo.dateOfInstallation;
                        if (rawInstalationDate <= 0) {
                            rawInstalationDate = DateUtils.getCurrentUnformattedDate();
                        }
                        String dateOfInstallation = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(rawInstalationDate);
                        boolean exists = SharedPreferencesUtils.getIsExists(getActivity());

                        // Both request shapes carry the same fields and differ only in the root
                        // element, and both are sent through updateCitizen.
                        if (exists) {
                            requestXmlUpdate = "<ns3:updateRequest xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\"><iin>" + iin + "</iin><phone>" + phoneNumber + "</phone><otpCode>000</otpCode>" + "<deviceInfo><dateOfInstallation>" + dateOfInstallation + "</dateOfInstallation>" + "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" + "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" + "<operatingSystem>" + "ANDROID" + "</operatingSystem>" + "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" + "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" + "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" + "</deviceInfo>" + "</ns3:updateRequest>";
                        } else {
                            requestXmlUpdate = "<ns3:registerRequest xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\"><iin>" + iin + "</iin><phone>" + phoneNumber + "</phone><otpCode>000</otpCode>" + "<deviceInfo><dateOfInstallation>" + dateOfInstallation + "</dateOfInstallation>" + "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" + "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" + "<operatingSystem>" + "ANDROID" + "</operatingSystem>" + "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" + "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" + "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" + "</deviceInfo>" + "</ns3:registerRequest>";
                        }

                        // A certificated user sends the stored certificate XML; the XML built
                        // above is sent only when the user is not certificated.
                        if (isCertificated) {
                            try {
                                CitizenUtils.updateCitizen(getActivity(), iin, phoneNumber, xmlCertificated, token);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Returns at once, so the profile and avatar are not fetched after
                                // a failed update.
                                return "10";
                            }
                        } else {
                            try {
                                CitizenUtils.updateCitizen(getActivity(), iin, phoneNumber, requestXmlUpdate, token);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return "10";
                            }
                        }

                        // Fetched only on the found-and-enabled path and kept in fields; after a
                        // new registration mPersonProfile keeps its earlier value, null on a first
                        // run, so onPostExecute goes to StartApp.
                        mPersonProfile = AccountUtils.requestPersonProfile(getActivity(), token);
                        mAvatarBitmap = AccountUtils.requestAvatar(getActivity(), token);
                    }
                } catch (UserNotFoundException e) {
                    // A new registration always uses the current date as the install date.
                    String dateOfInstallation = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(DateUtils.getCurrentUnformattedDate());
                    // The codeword is HTML-encoded so characters such as & or < do not break the
                    // XML; the other values are inserted as stored.
                    requestXmlRegister = "<ns3:registerRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" + "<iin>" + iin + "</iin><phone>" + phoneNumber + "</phone><otpCode>000</otpCode>" + "<codeword>" + TextUtils.htmlEncode(SharedPreferencesUtils.getCodeword(getActivity())) + "</codeword>" + "<deviceInfo><dateOfInstallation>" + dateOfInstallation + "</dateOfInstallation>" + "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" + "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" + "<operatingSystem>" + "ANDROID" + "</operatingSystem>" + "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" + "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" + "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" + "</deviceInfo>" + "</ns3:registerRequest>";

                    if (isCertificated) {
                        try {
                            CitizenUtils.registerCitizen(getActivity(), iin, phoneNumber, xmlCertificated, token);
                        } catch (Exception e1) {
                            ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(), SharedPreferencesUtils.getIin(getActivity()), false, e1.getMessage());
                            // Unlike the update path, a failed registration is reported to
                            // statistics and the task carries on to return "10".
                            httpErrorCode = "10";
                        }

                    } else {
                        try {
                            CitizenUtils.registerCitizen(getActivity(), iin, phoneNumber, requestXmlRegister, token);
                        } catch (Exception e1) {
                            ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(), SharedPreferencesUtils.getIin(getActivity()), false, e1.getMessage());
                            httpErrorCode = "10";
                        }
                    }
                } catch (Exception e) {
                    // The exception message becomes the code, so a numeric message such as "404"
                    // is mapped to an HTTP dialog, while a null or text message ends in the
                    // server-fault dialog.
                    httpErrorCode = e.getMessage();
                    ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(), SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
                }
            }

            return httpErrorCode;
        }

        @Override
        protected void onCancelled() {
            // Resets the controls the click handler locked; the SMS switch comes back only for
            // confirmed users.
            mContinue.toggleLoader(false);
            mSms.setEnabled(isConfirmed);
            mPush.setEnabled(true);
        }

        @Override
        protected void onPostExecute(String httpErrorCode) {

            // Every branch except success enables the switches again.
            if (httpErrorCode != null && httpErrorCode.equals("notenable")) {
                // "notenable" is set when the server reports the citizen as not enabled, and it
                // shows the locked-user dialog.
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.locked_user_error_title), getActivity().getString(R.string.locked_user_error), getActivity());

                mContinue.toggleLoader(false);

                mSms.setEnabled(true);
                mPush.setEnabled(true);
            } else if (httpErrorCode != null && httpErrorCode.equals("")) {
                // Success goes to the welcome step only when a profile was fetched and the stored
                // first name and IIN are non-empty; otherwise it goes to StartApp.
                if (mPersonProfile != null && !SharedPreferencesUtils.getFirstName(getActivity()).equals("") && !SharedPreferencesUtils.getFirstName(getActivity()).equals("") && !SharedPreferencesUtils.getIin(getActivity()).equals("")) {
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.WelcomeFragmentPos, mPersonProfile, mAvatarBitmap);
                } else {
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);
                }
            } else {
                mContinue.toggleLoader(false);
                mSms.setEnabled(isConfirmed);
                mPush.setEnabled(true);

                // The regex also accepts a sign and decimals; codes map as 0 to no network, 10 to
                // unable-to-change-phone, Constants.UNAUTHORIZED to invalid PIN,
                // Constants.FORBIDDEN to missing field, 404 to not found, and any other number to
                // server fault.
                if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
                    if (Integer.parseInt(httpErrorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == 10) {
                        // Code 10 also pops the back stack after showing its dialog.
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.unable_to_change_phone_number), getActivity());
                        ((ActivationActivity) getActivity()).popBackStack();
                    } else if (Integer.parseInt(httpErrorCode) == Constants.UNAUTHORIZED) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_pin), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == Constants.FORBIDDEN) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.missing_field), getActivity());
                    } else if (Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_NOT_FOUND) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.not_found), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                } else {
                    // A code with no digits, such as a text exception message, gets the generic
                    // server-fault dialog.
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
        }
    }
}
